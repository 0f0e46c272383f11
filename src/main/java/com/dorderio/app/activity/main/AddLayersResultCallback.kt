/*
 * Receives the prepared layers. A non-empty list is posted at once as a cmdAddLayers event for id.
 * An empty list only refreshes the activity's layers fragment, and only if that fragment exists.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.app.model.EditorElement

internal class AddLayersResultCallback(private val id: String, private val activity: DesignEditorActivity) : (List<EditorElement>) -> Unit {
    override fun invoke(layers: List<EditorElement>) {
        if (layers.isNotEmpty()) {
            Event("cmdAddLayers", id, 0, null, layers).post(0L)
        } else {
            with(activity) {
                layersFragment?.refresh()
            }
        }
    }
}
