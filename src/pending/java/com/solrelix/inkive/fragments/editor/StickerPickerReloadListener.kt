/*
 * Calls reload on the sticker picker, whatever view was passed.
 */
package com.solrelix.inkive.fragments.editor

import android.view.View

internal class StickerPickerReloadListener(private val fragment: StickerPickerFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.reload()
    }
}
