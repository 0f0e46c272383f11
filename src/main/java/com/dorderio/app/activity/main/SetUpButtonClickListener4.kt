/*
 * Click listener that forwards any tap to the supplied openHistory function.
 */
package com.dorderio.app.activity.main

import android.view.View

internal class SetUpButtonClickListener4(private val openHistory: () -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        openHistory()
    }
}
