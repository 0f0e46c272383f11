/*
 * Holds a prepared layer list and, when run, passes that list to the stored callback, ignoring the
 * activity.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class PrepareLayersDeliveryCallback(private val callback: (List<EditorElement>) -> Unit, private val layers: List<EditorElement>) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        callback(layers)
    }
}
