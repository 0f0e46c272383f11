/*
 * Places a picked shape once the canvas size is known. It scales a 100 by 100 box to the canvas,
 * centers it, and adds the shape to the web view as JSON.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.CanvasSize
import com.solrelix.inkive.utilities.MessageUtils
import kotlinx.android.synthetic.main.activity_edgeless_editor.*
import org.json.JSONObject

class ShapeSizeAction(private val outer: ShapePickAction, private val element: AgElement) : (CanvasSize) -> Unit {
    override fun invoke(p1: CanvasSize) {
        val activity = outer.activity
        val canvasSize = p1

        val size =
                MessageUtils.scaleToFit(CanvasSize(100F, 100F),
                        canvasSize,
                        0.65F)

        val sizeJson = JSONObject()
        // Only the width goes into the size object. The height is used just to center the shape.
        sizeJson.put("width", size.width)

        val positionJson = JSONObject()
        // This centers the shape on the canvas. For example, a scaled width of 650 on a 1000-wide
        // canvas gives x = (1000 - 650) / 2 = 175.
        positionJson.put("x", (canvasSize.width - size.width) / 2)
        positionJson.put("y", (canvasSize.height - size.height) / 2)

        val json = JSONObject()
        json.put("content", element.content)
        json.put("size", sizeJson)
        json.put("position", positionJson)

        WebViewUtils.addElement(activity.webView, "shape", json.toString())
    }
}
