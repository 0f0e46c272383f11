package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.solrelix.dorderio.R
import com.dorderio.app.model.VideoProject

class EditVideoAlertBuilder(
    private val activity: DesignEditorActivity,
    private val project: VideoProject
) : (lb.a_2<DialogInterface>) -> Unit {
    /**
     * Offers two buttons: edit the video, or upload it to user assets and close the editor.
     */
    override fun invoke(alert: lb.a_2<DialogInterface>) {
        alert.a(com.stripe.android.R.string.edit, EditVideoAction(activity, project))
        alert.d(R.string.add_video, AddVideoDialogAction(project, activity))
    }
}
