package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElementAction
import com.solrelix.inkive.model.AgElementActionType

internal class ToggleItalicAction(val activity: EdgelessEditorActivity, val agElementAction: AgElementAction, val reloadCell: RefreshCellAction, val reloadRelatedAction: RefreshRelatedAction) : Function0<Unit> {

    override fun invoke() {
        toggleItalic()
    }

    fun toggleItalic() {

        // The properties use the state before the flip, so an italic element sends null to clear
        // the style.
        val scrString = "{'font': { 'style': ${if (agElementAction.element.italic) "null" else "'italic'"} }}"
        WebViewBridge.setElementProperties(activity.find(ViewIds.webView), scrString)
        agElementAction.element.italic = !agElementAction.element.italic
        reloadCell.refreshCell()
        // The bold row is recomputed too after the italic change.
        reloadRelatedAction.refreshRelatedAction(AgElementActionType.agElementActionBold)
    }
}
