package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event

class IndentAction(val elements: List<EditorElement>, val activity: DesignEditorActivity, val item: ElementAction) : (Float, Boolean) -> Unit {
    override fun invoke(arg1: Float, arg2: Boolean) {
        elements.forEach { element ->
            element.textSettings?.let { it.indent = arg1 }
            Event("cmdEditorElementUpdated", element = element, settingPages = arg2).post(0L)
        }

        // The command goes out only when arg2 is set or there is no layers fragment.
        if (arg2 || activity.layersFragment == null) {
            elements.forEach {
                activity.webView?.runCommand(it.id, "{'spacing': {'margin': $arg1 } }")

                // For one element that isn't item.element, the item copies its indent, or 0
                // without text settings.
                if (it == elements.singleOrNull() && item.element != it)
                    item.element.textSettings?.indent = it.textSettings?.indent ?: 0f
            }
        }
    }
}
