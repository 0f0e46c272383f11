/*
 * Builds an image element for the web editor from a picked photo once the canvas size is known. It
 * sizes the photo to fit the canvas, centres it, and adds it through WebViewBridge.addElement.
 */
package com.solrelix.inkive.activity.main

import android.webkit.WebView
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgPhoto
import com.solrelix.inkive.model.CanvasSize
import com.solrelix.inkive.utilities.MessageUtils
import org.json.JSONObject

/**
 * Adds the photo to the canvas once the canvas size is known.
 */
internal class PhotoResultCallback(val activity: EdgelessEditorActivity, val agPhoto: AgPhoto) {

    operator fun invoke(canvasSize: CanvasSize) {
        val agPhoto = agPhoto
        // A zero width or height is set to 200 on the photo object itself, so the change stays on
        // agPhoto after this call.
        if (agPhoto.width == 0) {
            agPhoto.width = 200
        }
        if (agPhoto.height == 0) {
            agPhoto.height = 200
        }
        val photoSize = MessageUtils.scaleToFit(CanvasSize(agPhoto.width.toFloat(), agPhoto.height.toFloat()), canvasSize, 0.8f)
        val size = JSONObject()
        size.put("width", photoSize.width)
        size.put("height", photoSize.height)
        val position = JSONObject()
        // Centres by splitting the spare space: an 800-wide canvas and a 640-wide photo give x =
        // 80.
        position.put("x", (canvasSize.width - photoSize.width) / 2)
        position.put("y", (canvasSize.height - photoSize.height) / 2)
        val source = JSONObject()
        "agPhoto.thumbUrl: ${agPhoto.thumbUrl}"
        source.put("url", agPhoto.thumbUrl)
        // Only external photos get the external_resize flag.
        if (agPhoto.type == AgPhoto.TYPE_EXTERNAL) {
            source.put("external_resize", true)
        }
        val data = JSONObject()
        data.put("source", source)
        data.put("size", size)
        data.put("position", position)
        val params = activity.findViewById<WebView>(ViewIds.webView)
        val json = data.toString()
        WebViewBridge.addElement(params, "image", json)
    }

}
