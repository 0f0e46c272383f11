/*
 * Applies a picked font family to one element. It sends the family name to the web view, stores it
 * on the model, clears bold and italic, and lays the element out again.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.AgElementActionType
import com.solrelix.inkive.model.FontFamily

internal class FontFamilyChangeAction(val activity: EdgelessEditorActivity, val agElement: AgElement, val reloadRelatedAction: RefreshRelatedAction) : Function1<FontFamily, Unit> {
    override fun invoke(agFontFamily: FontFamily) {

        WebViewBridge.setElementProperties(activity.find(ViewIds.webView), "{'font' : {'family' : '${agFontFamily.familyName}'} }")
        agElement.fontFamily = agFontFamily.familyName
        // Both flags are cleared here so that the two refreshes below recompute the bold and
        // italic rows from the reset state.
        agElement.bold = false
        agElement.italic = false
        AgElement.refreshLayout(agElement)
        reloadRelatedAction.refreshRelatedAction(AgElementActionType.agElementActionBold)
        reloadRelatedAction.refreshRelatedAction(AgElementActionType.agElementActionItalic)
    }

}
