package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.AgElementType

internal class FillColorChangeAction(val activity: EdgelessEditorActivity, val agElement: AgElement, val reloadCell: RefreshCellAction) : Function2<Int, String, Unit> {
    override fun invoke(chosenItem: Int, hexColor: String) {
        // Drops the alpha digits of a #AARRGGBB color
        val hexFill = if (hexColor.length > 7) hexColor.removeRange(1, 3) else hexColor
        // Above, #80FF0000 becomes #FF0000. Item 0 means no fill and is sent as 'none', but the
        // hex is still stored.
        val scriptedColorName = if (chosenItem == 0) "none" else hexFill

        // Only text and shape elements get the color; other types just update the model and cell.
        if (agElement.type == AgElementType.text) {
            WebViewBridge.setElementProperties(activity.find(ViewIds.webView), "{'color': '$scriptedColorName'}")
        } else if (agElement.type == AgElementType.shape) {
            WebViewBridge.setElementProperties(activity.find(ViewIds.webView), "{'fill': {'color': '$scriptedColorName'}}")
        }

        agElement.fillColor = hexFill
        reloadCell.refreshCell()
    }
}
