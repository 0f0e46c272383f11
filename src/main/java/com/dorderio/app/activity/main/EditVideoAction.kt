package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.VideoProject

/** Opens the picked video's project in the video editor. */
class EditVideoAction(private val activity: DesignEditorActivity, private val project: VideoProject) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = project.open(activity)
}
