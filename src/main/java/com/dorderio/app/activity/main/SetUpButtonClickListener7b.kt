/*
 * Click listener that forwards any tap to the supplied undo function.
 */
package com.dorderio.app.activity.main

import android.view.View

internal class SetUpButtonClickListener7b(private val undo: () -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        undo()
    }
}
