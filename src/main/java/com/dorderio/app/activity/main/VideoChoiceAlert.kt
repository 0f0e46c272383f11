/*
 * Alert builder callback offering two buttons for a video project: Edit starts the video editor
 * through VideoEditAction, and Add video opens the project through VideoAddAction.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.model.VideoProject
import com.dorderio.core.util.AlertBuilder

internal class VideoChoiceAlert(private val activity: DesignEditorActivity, private val project: VideoProject) : Function1<AlertBuilder, Unit> {
    override fun invoke(builder: AlertBuilder) {
        builder.positiveButton(R.string.edit, VideoEditAction(activity, project))
        builder.negativeButton(R.string.add_video, VideoAddAction(project, activity))
    }
}
