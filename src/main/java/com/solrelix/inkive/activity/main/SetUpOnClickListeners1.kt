/*
 * Adapts the onZoomOut callback into a view click listener that ignores which view was clicked.
 */
package com.solrelix.inkive.activity.main

import android.view.View

internal class SetUpOnClickListeners1(private val onZoomOut: () -> Unit) : (View?) -> Unit {
    override fun invoke(view: View?) {
        onZoomOut()
    }
}
