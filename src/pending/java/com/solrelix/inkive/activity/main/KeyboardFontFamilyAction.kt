/*
 * Applies a font family from the font picker that OpenKeyboardForElementAction opens, building the
 * properties as JSON rather than by string concatenation; unlike FontFamilyChangeAction, it leaves
 * the element model untouched.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.FontFamily

internal class KeyboardFontFamilyAction(val outer: OpenKeyboardForElementAction) : Function1<FontFamily, Unit> {
    override fun invoke(agFontFamily: FontFamily) {
        // JSONObject quotes and escapes the family name, e.g. Serif gives
        // {"font":{"family":"Serif"}}.
        val script =
                EdgelessEditorActivity.createJsonObject()
                        .put("font", EdgelessEditorActivity.createJsonObject()
                                .put("family", agFontFamily.familyName))
                        .toString()

        // The web view is found through the outer action's activity, since this callback holds no
        // activity of its own.
        WebViewBridge.setElementProperties(outer.activity.find(ViewIds.webView), script)
    }
}
