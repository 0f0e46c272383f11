/*
 * Adapts the onBack callback into a click listener, and the clicked view, even a null one, is
 * ignored.
 */
package com.solrelix.inkive.activity.main

import android.view.View

internal class SetUpOnClickListeners10(private val onBack: () -> Unit) : (View?) -> Unit {
    override fun invoke(view: View?) {
        this.onBack()
    }
}
