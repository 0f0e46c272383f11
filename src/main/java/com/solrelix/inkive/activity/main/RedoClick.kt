/*
 * Wraps a redo callback as a view click handler, ignoring the view.
 */
package com.solrelix.inkive.activity.main

import android.view.View

internal class RedoClick(private val onRedo: () -> Unit) : (View) -> Unit {

    override fun invoke(v: View) = onRedo()
}
