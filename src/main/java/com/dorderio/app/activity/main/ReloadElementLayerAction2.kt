/*
 * Behaves like ReloadElementLayerAction: asks the activity to reload the held element's layer by
 * id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

class ReloadElementLayerAction2(
    private val activity: DesignEditorActivity,
    private val element: EditorElement
) : () -> Unit {
    override fun invoke() {
        activity.reloadLayer(element.id)
    }
}
