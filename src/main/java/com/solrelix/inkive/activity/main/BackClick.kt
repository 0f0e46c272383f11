/*
 * Adapts a no-argument back callback into a view click handler.
 */
package com.solrelix.inkive.activity.main

import android.view.View

internal class BackClick(val onBack: () -> Unit) : (View) -> Unit {

    private fun back(v: View) = onBack()

    override fun invoke(v: View) = back(v)
}
