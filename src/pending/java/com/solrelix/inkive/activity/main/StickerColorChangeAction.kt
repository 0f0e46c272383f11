/*
 * Applies a chosen fill color to one shape inside a sticker, keyed by that shape's elementId in
 * the web view. It also stores the color on the shape and refreshes the sticker's cell through the
 * outer action.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElement

internal class StickerColorChangeAction(val outer: StickerColorSelectAction, val shapeElement: AgElement) : Function2<Int, String, Unit> {
    override fun invoke(chosenItem: Int, hexColor: String) {
        // Drops the alpha digits of a #AARRGGBB color
        val hexFill = if (hexColor.length > 7) hexColor.removeRange(1, 3) else hexColor
        // Item 0 sends "none", while the model still stores hexFill; for example "#80FF0000"
        // becomes "#FF0000".
        val scriptedColorName = if (chosenItem == 0) "none" else hexFill

        val scrString = "{'shapes': {'${shapeElement.elementId}': {'fill' : {'color': '$scriptedColorName'}}}}"

        WebViewBridge.setElementProperties(outer.activity.find(ViewIds.webView), scrString)

        shapeElement.fillColor = hexFill
        outer.reloadCell.refreshCell()
    }
}
