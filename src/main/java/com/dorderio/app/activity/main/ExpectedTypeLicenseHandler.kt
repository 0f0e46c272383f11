/*
 * Callback run when licensing finishes for an asset that should be placed as a specific brand-kit
 * type. A non-null asset list is cached and then placed in one of three ways: through photo
 * placement after the shopping cart is cleared, directly on the canvas at the replaced element's
 * id, or as a new online-URL media copied from the licenseable.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.Media
import com.dorderio.app.model.MediaElement
import com.dorderio.app.utilities.cacheLicensedAssets

internal class ExpectedTypeLicenseHandler(
    private val replaceAsImage: Boolean,
    private val licenseable: Licenseable,
    private val wasIncludedInSubscription: Boolean,
    private val expectingType: BrandKitAssetType
) : (DesignEditorActivity, List<BrandKitAsset>?) -> Unit {
    override fun invoke(activity: DesignEditorActivity, assets: List<BrandKitAsset>?) {
        // Re-enabled first so the editor is usable whichever branch follows.
        activity.setEditorEnabled(true)

        if (assets != null) {
            cacheLicensedAssets(activity, assets, null)
            // First asset of the expected type, used only if it is a media element
            val element = assets.firstOrNull { BrandKitAssetType.fromKey(it.typeKey) == expectingType } as? MediaElement
            if (replaceAsImage && element != null) {
                activity.clearShoppingCart {
                    element.toMedia().apply {
                        // Copying the id onto the media lets placement target the element being
                        // replaced.
                        willReplaceSvgId = licenseable.willReplaceSvgId
                    }.let { self -> activity.placeSelectedPhotos(self, null, afterLicensing = true) }
                }
            } else if (element != null) {
                // willReplaceSvgId must be non-null here or the !! throws.
                activity.placeImageOnCanvas(element, licenseable.willReplaceSvgId!!)
            } else {
                // With no matching media element, a new online-URL media carrying the
                // licenseable's license data is placed instead.
                val photo = Media(Media.typeOnlineUrl)
                photo.copyLicenseDataFrom(licenseable)
                activity.clearShoppingCart {
                    activity.placeSelectedPhotos(photo, null, afterLicensing = true)
                }
            }
        } else {
            // With a null list, the id leaves failedIds either way. The image source is restored
            // if the item was in the subscription before but no longer is; otherwise the element
            // is deleted in the web view.
            if (wasIncludedInSubscription && !licenseable.includedInSubscription) {
                activity.failedIds.remove(licenseable.willReplaceSvgId!!)
                activity.putImageSource(licenseable, licenseable.willReplaceSvgId!!, replaceAsImage)
            } else {
                activity.failedIds.remove(licenseable.willReplaceSvgId!!)
                activity.editorWebView()?.callOnElement(licenseable.willReplaceSvgId!!, "delete")
            }
        }
    }
}
