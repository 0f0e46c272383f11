/*
 * Dialog button callback that starts the video editor for a project, always in the
 * EDITOR_USER_ASSETS brand kit context.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.AudioProbe

internal class BrandKitUserAssetsAction(private val activity: DesignEditorActivity, private val project: VideoProject) : Function1<DialogInterface, Unit> {
    override fun invoke(p1: DialogInterface) {
        // Nothing starts unless AudioProbe.tools and the intent it creates are both non-null.
        AudioProbe.tools?.createVideoEditorIntent(
            null,
            activity,
            "argProjectId" to project.id,
            "argBrandKitContext" to BrandKitContext.EDITOR_USER_ASSETS.ordinal,
            "argUseInEditorAfterUploadToBrandKit" to true
        )?.let(activity::startActivity)
    }
}
