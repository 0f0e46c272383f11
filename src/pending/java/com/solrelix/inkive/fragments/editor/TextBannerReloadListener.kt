/*
 * Calls reload on the text banner picker, whatever view was passed.
 */
package com.solrelix.inkive.fragments.editor

import android.view.View

internal class TextBannerReloadListener(private val fragment: TextBannerPickerFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.reload()
    }
}
