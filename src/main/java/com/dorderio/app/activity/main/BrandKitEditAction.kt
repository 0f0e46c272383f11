/*
 * Dialog button callback that starts the video editor for a project within the chosen brand kit
 * context.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.AudioProbe

internal class BrandKitEditAction(private val activity: DesignEditorActivity, private val project: VideoProject, private val context: BrandKitContext) : Function1<DialogInterface, Unit> {
    override fun invoke(p1: DialogInterface) {
        // The context travels as its enum ordinal, so the receiver must map it back by the same
        // enum order; if tools or the intent is null, nothing starts.
        AudioProbe.tools?.createVideoEditorIntent(
            null,
            activity,
            "argProjectId" to project.id,
            "argBrandKitContext" to context.ordinal,
            "argUseInEditorAfterUploadToBrandKit" to true
        )?.let(activity::startActivity)
    }
}
