/*
 * Dialog-button callback that uploads the held video project with the editor user-assets brand kit
 * context and asks for the activity to close afterwards.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject

class AddVideoDialogAction(
    private val project: VideoProject,
    private val activity: DesignEditorActivity
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        project.upload(activity, true, BrandKitContext.EDITOR_USER_ASSETS, shouldCloseActivity = true)
    }
}
