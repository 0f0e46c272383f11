/*
 * Called with the brand kit context the user picked; starts VideoUploadService for the stored
 * path, passing that context as its ordinal along with flags for editor use after upload and
 * skipped video assembly.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.network.VideoUploadService
import com.dorderio.core.util.startServiceCompat

class UploadVideoToBrandKitAction(
    private val activity: DesignEditorActivity,
    private val uri: String
) : (BrandKitContext) -> Unit {
    override fun invoke(context: BrandKitContext) {
        startServiceCompat(
            activity,
            intents.IntentBuilder.create(activity, VideoUploadService::class.java, *arrayOf<Pair<String, Any?>>("item" to uri, "argBrandKitContext" to context.ordinal, "argUseInEditorAfterUploadToBrandKit" to true, "argVideoAssemblySkipped" to true)).setData(null)
        )
    }
}
