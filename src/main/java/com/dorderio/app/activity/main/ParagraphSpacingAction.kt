package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event

class ParagraphSpacingAction(val elements: List<EditorElement>, val activity: DesignEditorActivity, val item: ElementAction) : (Float, Boolean) -> Unit {
    override fun invoke(spacing: Float, settingPages: Boolean) {
        elements.forEach { element ->
            element.textSettings?.let { it.paragraphSpacing = spacing }
            Event("cmdEditorElementUpdated", element = element, settingPages = settingPages).post(0L)
        }

        // Pushes the change to the web view only when settingPages is set or no layers fragment exists;
        // otherwise only the model and events change.
        if (settingPages || activity.layersFragment == null) {
            elements.forEach {
                activity.webView?.runCommand(it.id, "{'spacing': {'paragraph': $spacing } }")

                // Only a single edited element that differs from item.element is copied across.
                if (it == elements.singleOrNull() && item.element != it) {
                    item.element.textSettings?.paragraphSpacing = it.textSettings?.paragraphSpacing ?: 0f
                }
            }
        }
    }
}
