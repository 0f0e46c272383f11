/*
 * A deferred action that writes a text into an editor element and pushes that element to the web
 * view, dropping stale edits.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

class TextUpdateAction(private val text: String?, private val activity: DesignEditorActivity, private val element: EditorElement) :
        () -> Unit {
    override fun invoke() {
        if (text == activity.latestText) { // Skip if newer text arrived in the meantime
            element.text = text
            // The element is updated before this call, so the web view receives the new text.
            activity.updateElementInWebView(element)
        }
    }
}
