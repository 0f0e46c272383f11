/*
 * Click handler that sends any view click to the fragment's refreshTemplates().
 */
package com.solrelix.inkive.fragments

import android.view.View

internal class RefreshTemplatesCallback(val fragment: PickTemplateFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.refreshTemplates()
    }
}
