package com.dorderio.core.util

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.fragment.app.Fragment

/** Lets the links of a text be tapped, and its text be selected when asked. */
object SelectableLinkMovementMethod : LinkMovementMethod() {
    /** Makes the links of [textView] work while [fragment] shows it; [selectable] lets its text be selected too. */
    fun applyTo(fragment: Fragment, textView: TextView, selectable: Boolean) {
        if (!fragment.isAdded) return
        // Selectable text gets its own movement method, so links are set afterwards.
        textView.setTextIsSelectable(selectable)
        textView.movementMethod = this
        textView.linksClickable = true
    }
}
