package com.solrelix.inkive.activity.main

import com.solrelix.inkive.model.AgElement

internal class OpenKeyboardForElementAction(val activity: EdgelessEditorActivity, val agElement: AgElement) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // KeyboardFontFamilyAction reaches the activity through this object to apply its font.
        EdgelessEditorActivity.showFontPickerFor(activity, agElement, KeyboardFontFamilyAction(this))
    }
}
