/*
 * Toggles bold on the selected element: it sends the new font weight to the web view, flips the
 * model flag, redraws this action's cell and recomputes the italic row.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElementAction
import com.solrelix.inkive.model.AgElementActionType

internal class ToggleBoldAction(val activity: EdgelessEditorActivity, val agElementAction: AgElementAction, val reloadCell: RefreshCellAction, val reloadRelatedAction: RefreshRelatedAction) : Function0<Unit> {

    override fun invoke() {
        toggleBold()
    }

    fun toggleBold() {

        val isBolding = !agElementAction.element.bold

        // For an element that is already bold, isBolding is false, so weight null clears the bold;
        // otherwise 'bold' is sent.
        val scrString = "{'font': { 'weight': ${if (!isBolding) "null" else "'bold'"} }}"
        WebViewBridge.setElementProperties(activity.find(ViewIds.webView), scrString)
        agElementAction.element.bold = !agElementAction.element.bold
        reloadCell.refreshCell()
        // The model flips only after the properties are sent; the italic row is recomputed too.
        reloadRelatedAction.refreshRelatedAction(AgElementActionType.agElementActionItalic)
    }

}
