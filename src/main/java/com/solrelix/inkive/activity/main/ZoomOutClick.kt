/*
 * Wraps a zoom-out callback as a view click handler, ignoring the view.
 */
package com.solrelix.inkive.activity.main

import android.view.View

internal class ZoomOutClick(private val onZoomOut: () -> Unit) : (View) -> Unit {

    override fun invoke(v: View) = onZoomOut()
}
