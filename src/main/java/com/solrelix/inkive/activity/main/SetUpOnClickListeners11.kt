/*
 * Wraps onCustomize as a click listener that calls it once per click, whatever view is passed in.
 */
package com.solrelix.inkive.activity.main

import android.view.View

internal class SetUpOnClickListeners11(private val onCustomize: () -> Unit) : (View?) -> Unit {
    override fun invoke(view: View?) {
        onCustomize()
    }
}
