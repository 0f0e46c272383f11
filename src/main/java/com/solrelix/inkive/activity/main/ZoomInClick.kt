/*
 * Wraps a zoom-in callback as a view click handler, ignoring the view.
 */
package com.solrelix.inkive.activity.main

import android.view.View

internal class ZoomInClick(private val onZoomIn: () -> Unit) : (View) -> Unit {

    override fun invoke(v: View) = onZoomIn()
}
