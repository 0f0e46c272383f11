package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.AudioProbe

internal class VideoEditAction(private val activity: DesignEditorActivity, private val project: VideoProject) : Function1<DialogInterface, Unit> {
    override fun invoke(p1: DialogInterface) {
        // Passes the project id with the YouTube flag to the video editor. Without the video tools,
        // nothing starts.
        AudioProbe.tools?.createVideoEditorIntent(
            null,
            activity,
            "argProjectId" to project.id,
            "argYouTube" to true
        )?.let(activity::startActivity)
    }
}
