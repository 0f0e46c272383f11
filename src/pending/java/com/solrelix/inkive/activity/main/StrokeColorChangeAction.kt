package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.AgElementType

internal class StrokeColorChangeAction(val activity: EdgelessEditorActivity, val agElement: AgElement, val reloadCell: RefreshCellAction) : Function2<Int, String, Unit> {
    override fun invoke(chosenItem: Int, hexColor: String) {
        // Drops the alpha digits of a #AARRGGBB color
        val hexStroke = if (hexColor.length > 7) hexColor.removeRange(1, 3) else hexColor
        // Item 0 sends 'none'; a color such as #80FF0000 arrives here as #FF0000.
        val scriptedColorName = if (chosenItem == 0) "none" else hexStroke

        // Only shapes get the stroke color sent, but the model and cell update for every type.
        if (agElement.type == AgElementType.shape) {
            WebViewBridge.setElementProperties(activity.find(ViewIds.webView), "{'stroke': {'color': '$scriptedColorName'}}")
        }

        agElement.strokeColor = hexStroke
        reloadCell.refreshCell()

    }
}
