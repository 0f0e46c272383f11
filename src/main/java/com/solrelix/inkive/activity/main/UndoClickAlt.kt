/*
 * Wraps an undo callback as a view click handler, ignoring the view.
 */
package com.solrelix.inkive.activity.main

import android.view.View

internal class UndoClickAlt(private val onUndo: () -> Unit) : (View) -> Unit {

    override fun invoke(v: View) = onUndo()
}
