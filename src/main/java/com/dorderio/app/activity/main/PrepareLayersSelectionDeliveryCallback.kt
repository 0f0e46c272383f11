/*
 * Holds a prepared selection layer list and hands it to the stored callback when run, ignoring the
 * activity argument.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class PrepareLayersSelectionDeliveryCallback(private val callback: (List<EditorElement>) -> Unit, private val layers: List<EditorElement>) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        callback(layers)
    }
}
