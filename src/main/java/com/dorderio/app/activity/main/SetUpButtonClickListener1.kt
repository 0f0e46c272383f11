/*
 * Click listener that forwards any tap to the supplied showLayers function.
 */
package com.dorderio.app.activity.main

import android.view.View

internal class SetUpButtonClickListener1(private val showLayers: () -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        showLayers()
    }
}
