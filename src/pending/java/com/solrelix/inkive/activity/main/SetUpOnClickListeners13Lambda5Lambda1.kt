/*
 * Builds a placeholder text element sized and centred for the given canvas, and sends it to the
 * web view as a "text" message. MessageUtils.aspectFitSize gives the box from a 100 by 15
 * reference size with factor 0.65. The box is centred, its width sets the font size, and the
 * content is the localized double-tap hint.
 */
package com.solrelix.inkive.activity.main

import android.webkit.WebView

import com.solrelix.dorderio.R
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.CanvasSize
import com.solrelix.inkive.utilities.MessageUtils

import kotlin.jvm.functions.Function1

import org.json.JSONObject

internal class SetUpOnClickListeners13Lambda5Lambda1(private val parent: SetUpOnClickListeners13Lambda5) : Function1<CanvasSize, Unit> {
    override fun invoke(value: CanvasSize) {
        val canvasSize = value
        val activity = parent.parent.activity
        val aspectFitSize = MessageUtils.aspectFitSize(CanvasSize(100f, 15f), canvasSize, 0.65f)
        val size = JSONObject().apply {
            put("width", aspectFitSize.width)
            put("height", aspectFitSize.height)
        }
        val position = JSONObject().apply {
            // Centring offsets: a 1000 by 800 canvas with a fitted box of 650 by 97.5 gives x =
            // 175 and y = 351.25.
            put("x", (canvasSize.width - aspectFitSize.width) / 2.0f)
            put("y", (canvasSize.height - aspectFitSize.height) / 2.0f)
        }
        val font = activity.createJsonObject().apply {
            // The font size is a twelfth of the box width, so 650 / 12 ≈ 54.17. The font object
            // starts from activity.createJsonObject() instead of an empty object.
            put("size", aspectFitSize.width / 12.0f)
        }
        val data = JSONObject().apply {
            put("content", activity.getString(R.string.double_tap_on_text_to_edit))
            put("font", font)
            put("size", size)
            put("position", position)
        }
        // The whole payload is serialized to a string and sent under the "text" message name.
        WebViewUtils.send(activity.findViewById<WebView>(ViewIds.webView), "text", data.toString())
    }
}
