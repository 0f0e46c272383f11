/*
 * Calls reload on the font picker, whatever view was passed.
 */
package com.solrelix.inkive.fragments.editor

import android.view.View

internal class FontPickerReloadListener(private val fragment: FontPickerFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.reload()
    }
}
