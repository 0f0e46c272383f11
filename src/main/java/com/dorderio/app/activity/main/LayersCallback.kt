/*
 * Merges updated layers into the activity's layer lists and sends them to the layers view.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event

@Suppress("unused")
class LayersCallback(
    private val activity: DesignEditorActivity
) : (List<EditorElement>) -> Unit  {
    override fun invoke(layers: List<EditorElement>) {
        val activity = activity
        // Each existing layer is swapped for the updated one with the same id, and order is kept.
        // New ids are not added to these lists, but they still go out in data.
        activity.layers = activity.layers.map { oldLayer -> layers.find { it.id == oldLayer.id } ?: oldLayer }
        activity.flatLayers = activity.flatLayers.map { oldLayer -> layers.find { it.id == oldLayer.id } ?: oldLayer }

        Event("cmdShowLayers", data = layers, extraData = activity.layers, flag = false).send(0L)
    }
}
