/*
 * Forwards every click to the customize action, ignoring the clicked view.
 */
package com.dorderio.app.activity.main

import android.view.View

class CustomizeLClickListener(private val action: CustomizeAction): View.OnClickListener {
    override fun onClick(v: View) {
        action.customize()
    }
}
