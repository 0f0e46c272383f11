package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.model.CommandEvent
import com.dorderio.core.fragment.ScreenFragment

/**
 * A click on the continue button of the print step [fragment]: asks the design editor to run its
 * action [action] ("cmdEditorAction" with the action as its number, as [com.dorderio.app.activity.ActionClickListener]
 * does): 4 goes on from the images' check to the bleed, 3 from the bleed to the proof.
 */
class EditorClickListener(private val fragment: ScreenFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        CommandEvent("cmdEditorAction", number = action, item = fragment.screen).post()
    }
}
