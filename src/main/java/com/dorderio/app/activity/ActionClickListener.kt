package com.dorderio.app.activity

import android.view.View
import com.dorderio.app.model.CommandEvent

/**
 * A click on a button of an editor panel that asks the design editor to run its action [action]
 * ("cmdEditorAction" with the action as its number): 12 continues and 13 skips the print steps,
 * 14 opens the page order.
 */
class ActionClickListener(private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        CommandEvent("cmdEditorAction", number = action).post()
    }
}
