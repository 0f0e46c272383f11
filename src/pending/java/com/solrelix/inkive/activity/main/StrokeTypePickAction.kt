/*
 * Applies the chosen stroke style to the selected element in the web view.
 */
package com.solrelix.inkive.activity.main

import kotlinx.android.synthetic.main.activity_edgeless_editor.*

class StrokeTypePickAction(private val dashArrays: List<String>, private val activity: EdgelessEditorActivity) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        when (p1) {
            // Index 0 clears the dash pattern with null. Every other index reads dashArrays at
            // that same position, so the list needs an entry for each index offered.
            0 -> WebViewUtils.updateSelectedElement(activity.webView, "{'stroke': {'dasharray': null } }")
            else -> WebViewUtils.updateSelectedElement(activity.webView, "{'stroke': {'dasharray': '" + dashArrays[p1] + "' } }")
        }
    }
}
