/*
 * Dialog button callback that opens the video project with the YouTube option, switching back to
 * the last tab and flagging use in the editor after upload.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.VideoProject

internal class VideoAddAction(private val project: VideoProject, private val activity: DesignEditorActivity) : Function1<DialogInterface, Unit> {
    override fun invoke(p1: DialogInterface) {
        project.open(activity, switchBackToLastTab = true, useInEditorAfterUploadToBrandKit = true, youTube = true)
    }
}
