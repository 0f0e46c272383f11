package com.dorderio.app.fragments.editor

import android.widget.CompoundButton
import com.dorderio.app.model.CommandEvent

/**
 * A check box of a print step changed: the design editor hears its [option] ("cmdEditorOptionChecked"
 * with the option as its number, the state as its flag); 0 mirrors the page's edges into the bleed.
 */
class EditorCheckedChangeListener(private val option: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        CommandEvent("cmdEditorOptionChecked", number = option, flag = isChecked).post()
    }
}
