/*
 * Runs when a layer's inner layers arrive. It merges them into the shared layers list through
 * addInnerLayers, then calls checkForCompletion with the shared waiting array. The order matters:
 * the completion check must see the list after the merge.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class PrepareInnerLayersCallback(private val layer: EditorElement, private val waiting: Array<Int?>, private val layers: MutableList<EditorElement>, private val logPrefix: String, private val recursionLevel: Int, private val inSelection: Boolean, private val callback: (List<EditorElement>) -> Unit) : (List<EditorElement>) -> Unit {
    override fun invoke(innerLayers: List<EditorElement>) {
        DesignEditorActivity.addInnerLayers(waiting, layers, logPrefix, layer, innerLayers)
        DesignEditorActivity.checkForCompletion(waiting, logPrefix, recursionLevel, layers, inSelection, callback)
    }
}
