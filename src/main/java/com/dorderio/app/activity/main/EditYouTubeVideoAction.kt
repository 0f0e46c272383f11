package com.dorderio.app.activity.main

import com.dorderio.app.model.VideoProject
import com.dorderio.core.util.AlertBuilder
import com.solrelix.dorderio.R

/** The offer for a video that replaces a YouTube video: edit it in the video editor, for YouTube. */
class EditYouTubeVideoAction(private val activity: DesignEditorActivity, private val project: VideoProject) : (AlertBuilder) -> Unit {
    override fun invoke(alert: AlertBuilder) = alert.positiveButton(R.string.edit, VideoEditAction(activity, project))
}
