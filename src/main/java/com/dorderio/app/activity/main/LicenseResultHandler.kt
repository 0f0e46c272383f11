/*
 * Licensing callback with the same shape as ExpectedTypeLicenseHandler but without type filtering.
 * A non-null asset list is placed as a whole through placeLicensedElements with the picking flow,
 * after the shopping cart is cleared.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.Licenseable

internal class LicenseResultHandler(
    private val wasIncludedInSubscription: Boolean,
    private val licenseable: Licenseable,
    private val replaceAsImage: Boolean,
    private val flow: MediaPickingFlow
) : (DesignEditorActivity, List<BrandKitAsset>?) -> Unit {

    override fun invoke(activity: DesignEditorActivity, assets: List<BrandKitAsset>?) {
        activity.setEditorEnabled(true)

        if (assets != null) {
            activity.clearShoppingCart {
                activity.placeLicensedElements(assets, flow)
            }
        } else {
            // With a null list, the id leaves failedIds either way. The image source is restored
            // if the item was in the subscription before but not now; otherwise the element is
            // deleted.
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
