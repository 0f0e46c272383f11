/*
 * Places the first licensed media item into the editor through the given flow with withGrabber
 * set; an empty list does nothing.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media

class ObtainLicenseAction(
    private val obtainLicense: DesignEditorActivity,
    private val licensed: List<Media>,
    private val flow: MediaPickingFlow
) : () -> Unit {
    override fun invoke() {
        licensed.firstOrNull()?.let { license ->
            obtainLicense.placeSelectedPhotos(license, flow, withGrabber = true)
        }
    }
}
