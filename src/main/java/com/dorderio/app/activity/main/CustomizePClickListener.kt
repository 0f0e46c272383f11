package com.dorderio.app.activity.main

import android.view.View

/**
 * Behaves exactly like CustomizeLClickListener: each click calls customize on the action.
 */
class CustomizePClickListener (private val action: CustomizeAction): View.OnClickListener {
    override fun onClick(v: View) {
        action.customize()
    }
}
