/*
 * Records which SVG a photo will replace once the image-to-layout-box conversion answers. Only the
 * first argument is read, as a JSON object whose "id" is logged and stored.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Photo
import com.dorderio.app.utilities.Logger
import org.json.JSONObject

class ImageToLayoutBoxConversionListener(private val photo: Photo) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val callback = p1 as JSONObject
        val svgId = callback.getString("id")
        Logger.log("Updating willReplaceSvgId from ${photo.willReplaceSvgId} to $svgId", toCrashlytics = true)
        photo.willReplaceSvgId = svgId
    }
}
