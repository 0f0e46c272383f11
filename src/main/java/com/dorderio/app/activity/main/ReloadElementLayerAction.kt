/*
 * Deferred call asking the editor activity to reload the held element's layer by its id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

class ReloadElementLayerAction(
    private val activity: DesignEditorActivity,
    private val element: EditorElement
) : () -> Unit {
    override fun invoke() {
        activity.reloadLayer(element.id)
    }
}
