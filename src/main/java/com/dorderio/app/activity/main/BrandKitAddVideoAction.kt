/*
 * Dialog button callback that opens the stored video project from the editor activity, passing the
 * brand kit context, switching back to the last tab and flagging use in the editor after upload.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject

internal class BrandKitAddVideoAction(private val project: VideoProject, private val activity: DesignEditorActivity, private val context: BrandKitContext) : Function1<DialogInterface, Unit> {
    override fun invoke(p1: DialogInterface) {
        project.open(activity, switchBackToLastTab = true, brandKitContext = context, useInEditorAfterUploadToBrandKit = true)
    }
}
