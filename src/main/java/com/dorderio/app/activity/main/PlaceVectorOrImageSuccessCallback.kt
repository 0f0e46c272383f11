/*
 * Takes the id returned by element creation and records it on the licenseable. It starts licensing
 * or payment when a purchase record exists, then reports the new element. For vectors, it
 * subscribes to the content-create event so that the element gets selected.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Licenseable

internal class PlaceVectorOrImageSuccessCallback(private val licenseable: Licenseable?, private val ac: DesignEditorActivity, private val type: String, private val isVector: Boolean) : (String) -> Unit {
    override fun invoke(result: String) {
        // The raw result, stripped of its quotes, is the new element id.
        val newId = result.trim('"')

        licenseable?.willReplaceSvgId = newId

        // A subscription-included item takes the first branch even if it is also paid, and without
        // purchaseJson neither branch runs.
        if (licenseable != null && licenseable.includedInSubscription && licenseable.purchaseJson != null) {
            ac.listenForImageToLayoutBoxConversion(licenseable, type)

            ac.obtainLicenseAndPlaceOnCanvas(licenseable)
        } else if (licenseable != null && licenseable.paid && licenseable.purchaseJson != null) {
            ac.listenForImageToLayoutBoxConversion(licenseable, type)
            ac.putImageSource(licenseable, newId, false)
            ac.showMediaLicensePayment()
        }

        // Runs for every result, whether or not a licensing branch was taken.
        DesignEditorActivity.onElementCreated(ac, newId)

        if (isVector) {
            ac.editorEventListener.subscribe("design.${type}.create.content", PlaceVectorOrImageSelectCallback(ac, newId))
        }
    }
}
