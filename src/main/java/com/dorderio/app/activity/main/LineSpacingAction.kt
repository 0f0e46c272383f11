package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event

class LineSpacingAction(val elements: List<EditorElement>, val activity: DesignEditorActivity, val item: ElementAction) : (Float, Boolean) -> Unit {
    override fun invoke(arg1: Float, arg2: Boolean) {
        elements.forEach { element ->
            element.textSettings?.let { it.lineSpacing = arg1 }
            Event("cmdEditorElementUpdated", element = element, settingPages = arg2).post(0L)
        }

        // This sends the command whatever arg2 or the layers fragment, unlike the paragraph and
        // letter spacing actions.
        elements.forEach {
            activity.webView?.runCommand(it.id, "{'spacing': {'word': $arg1 } }")

            // Copy to item.element only when exactly one element is edited.
            if (it == elements.singleOrNull() && item.element != it)
                item.element.textSettings?.lineSpacing = it.textSettings?.lineSpacing ?: 0f
        }

        activity.updateUndoRedo(true)
    }
}
