/*
 * Reacts to bus events about picking and uploading an image for a brand-kit placeholder, and opens
 * the photo picker. A picked media is either uploaded through EditorUploader or, when it is not
 * uploadable, re-posted at once as "cmdPhotoUploaded". Both paths therefore end in the same
 * branch, which hides the placeholder overlay and passes the media to onMediaUploaded. Upload
 * events are ignored unless their flow equals getMediaPickingFlow() and their brandKitContext is
 * the same instance as this setup's. Subclasses supply the overlay view, progress bar, flow and
 * upload handler.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.network.EditorUploader
import com.dorderio.core.base.runDelayed
import com.dorderio.core.view.ProgressBar
import intents.ActivityLauncher

@StabilityInferred(parameters = 0)
abstract class PlaceholderImageAssetSetup<T: BrandKitAsset>(
    title: List<String>? = null,
    vararg keys: Pair<String, Int>
) : PlaceholderAssetSetup<T>(title, *keys) {
    abstract fun getPlaceholderView(): FrameLayout?

    abstract fun getProgressBar(): ProgressBar?

    abstract fun getMediaPickingFlow(): MediaPickingFlow

    abstract fun onMediaUploaded(media: Media)

    fun onEventMainThread(event: Event) {
        event.apply {
            when (command) {
                "cmdPhotoUploaded" -> {
                    if (flow == getMediaPickingFlow() && brandKitContext === this@PlaceholderImageAssetSetup.brandKitContext) {
                        getPlaceholderView()?.visibility = View.GONE

                        // value is read first because the non-uploadable path posts the media in
                        // value; the cast throws if the chosen field holds no Media.
                        onMediaUploaded((value ?: media) as Media)
                    }
                }
                "cmdPhotoUploadCancelled" -> {
                    if (flow == getMediaPickingFlow() && brandKitContext === this@PlaceholderImageAssetSetup.brandKitContext) {
                        getPlaceholderView()?.visibility = View.GONE
                    }
                }
                "cmdPhotoUploadProgressUpdate" -> {
                    if (flow == getMediaPickingFlow() && brandKitContext === this@PlaceholderImageAssetSetup.brandKitContext) {
                        getPlaceholderView()?.visibility = View.VISIBLE

                        // Non-positive progress leaves the bar alone. At 40 with an indeterminate
                        // bar, the bar turns determinate and shows 40. At 100 the bar shows 100,
                        // then turns indeterminate 10 ms later.
                        if (progress > 0) {
                            if (progress == 100) {
                                runDelayed(10L) {
                                    getProgressBar()?.isIndeterminate = true
                                }
                            } else if (getProgressBar()?.isIndeterminate == true) {
                                getProgressBar()?.isIndeterminate = false
                            }

                            getProgressBar()?.progress = progress
                        }
                    }
                }
                "cmdBrandKitElementSelected" -> {
                    (data as? BrandKitAsset)?.let {
                        // Erasure means the cast to T is not checked here. This branch has no flow
                        // or context filter, so every receiving setup selects the asset.
                        @Suppress("UNCHECKED_CAST")
                        selectBrandKitAsset(it as T, selectedKey)
                    }
                }
                "cmdMediaSelected" -> {
                    if (flow == getMediaPickingFlow() && brandKitContext === this@PlaceholderImageAssetSetup.brandKitContext) {
                        getPlaceholderView()?.visibility = View.VISIBLE

                        // The bar stays indeterminate until the first progress event arrives.
                        getProgressBar()?.isIndeterminate = true

                        if (media!!.isUploadable) {
                            // With no activity, nothing is uploaded and the overlay stays visible
                            // with the indeterminate bar.
                            val activity = activity ?: return
                            EditorUploader(
                                activity,
                                listOf(media),
                                EditorUploader.PhotoResizingLogic.Original,
                                null,
                                flow!!,
                                this@PlaceholderImageAssetSetup.brandKitContext
                            ).startUploads()
                        } else {
                            // The suffix match ignores case, so ".SVG" also marks the media as
                            // svg.
                            if (media.url?.endsWith(".svg", true) == true)
                                media.confirmedExtension = "svg"

                            // The delay of 0 routes the media through the same "cmdPhotoUploaded"
                            // branch that an upload would reach.
                            Event(
                                "cmdPhotoUploaded",
                                value = media,
                                mediaPickingFlow = flow,
                                brandKitContext = this@PlaceholderImageAssetSetup.brandKitContext
                            ).post(0L)
                        }
                    }
                }
            }
        }
    }

    /**
     * The flow is sent by name and brandKitContext by ordinal, so the picker must decode them the
     * same way. item's id is null when no item is given. Nothing launches when the fragment has no
     * activity.
     */
    final override fun launchPhotoPicker(group: ViewGroup, key: String, item: T?) {
        val params = arrayOf<Pair<String, Any?>>(
            "argMediaPickingFlow" to getMediaPickingFlow().name,
            "argBrandKitContext" to brandKitContext.ordinal,
            "item" to item?.id
        )
        activity?.let { activity ->
            ActivityLauncher.createIntent(activity, PhotoPickerActivity::class.java, *params)
        }?.let { startActivity(it) }
    }
}
