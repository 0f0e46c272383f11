/*
 * Fixes the field's current width as its minimum so it cannot shrink below it.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.EditTextWithOnBack

internal object SetMinimumWidthAction : (EditTextWithOnBack) -> Unit {
    override fun invoke(view: EditTextWithOnBack) {
        view.minimumWidth = view.width
    }
}
