/*
 * Calls reload on the shape picker; the view may be null.
 */
package com.solrelix.inkive.fragments.editor

import android.view.View

internal class ShapePickerReloadListener(private val fragment: ShapePickerFragment) : (View?) -> Unit {
    override fun invoke(view: View?) {
        fragment.reload()
    }
}
