package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event

class ParagraphSpacingAction(val elements: List<EditorElement>, val activity: DesignEditorActivity, val item: ElementAction) : (Float, Boolean) -> Unit {
    override fun invoke(arg1: Float, arg2: Boolean) {
        elements.forEach { element ->
            element.textSettings?.let { it.paragraphSpacing = arg1 }
            Event("cmdEditorElementUpdated", element = element, settingPages = arg2).post(0L)
        }

        // Pushes the change to the web view only when arg2 is set or no layers fragment exists;
        // otherwise only the model and events change.
        if (arg2 || activity.layersFragment == null) {
            elements.forEach {
                activity.webView?.runCommand(it.id, "{'spacing': {'paragraph': $arg1 } }")

                // Only a single edited element that differs from item.element is copied across.
                if (it == elements.singleOrNull() && item.element != it) {
                    item.element.textSettings?.paragraphSpacing = it.textSettings?.paragraphSpacing ?: 0f
                }
            }
        }
    }
}
