/*
 * Once the canvas size is known, this computes the element's size and position against the canvas.
 * It adds the vector flag, thumbnail, size, position and an optional source to the caller's
 * parameters. It then asks the editor web view to create the element, with the error and success
 * callbacks attached.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.Size
import org.json.JSONObject

internal class PlaceVectorOrImageOnCanvasCallback(private val activity: DesignEditorActivity, private val size: Size, private val joParams: JSONObject, private val isVector: Boolean, private val thumbSrc: String, private val originalSrc: String?, private val type: String, private val licenseable: Licenseable?) : (Size) -> Unit {
    override fun invoke(canvasSize: Size) {
        val (joSize, joPosition) = DesignEditorActivity.sizeAndPosition(activity, size, canvasSize)

        // joParams is changed in place, so the caller's object keeps these keys afterwards; src is
        // added only when originalSrc is non-null.
        joParams
            .put("is_vector", isVector)
            .put("thumb_src", thumbSrc)
            .put("size", joSize)
            .put("position", joPosition)
            .also { jo ->
                originalSrc?.let { jo.put("src", it) }
            }

        // Nothing is created when editorWebView() returns null.
        activity.editorWebView()?.createElement(type, joParams.toString(), PlaceVectorOrImageErrorCallback(activity), PlaceVectorOrImageSuccessCallback(licenseable, activity, type, isVector))
    }
}
