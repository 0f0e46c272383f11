/*
 * Calls reload on the background picker, whatever view was passed.
 */
package com.solrelix.inkive.fragments.editor

import android.view.View

internal class BackgroundPickerRetryListener(private val fragment: BackgroundPickerFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.reload()
    }
}
