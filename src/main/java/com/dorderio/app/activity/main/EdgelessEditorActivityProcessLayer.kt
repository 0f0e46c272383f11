/*
 * Handles one layer of a prepare pass: a layer with groupElements is prepared one recursion level
 * deeper, and when that finishes its inner layers are inserted before it; otherwise any
 * expandedGroupElements are inserted at once. Both paths end with one completion count-down.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CanvasElement
import com.dorderio.core.util.Logger

class EdgelessEditorActivityProcessLayer(
  private val outerLayer: CanvasElement,
  private val activity: DesignEditorActivity,
  private val logPrefix: String,
  private val layers: MutableList<CanvasElement>,
  private val recursionLevel: Int,
  private val addInnerLayers: EdgelessEditorActivityInsertInnerLayers,
  private val checkForCompletion: EdgelessEditorActivityCompletionCheck
) : Function1<CanvasElement, Unit> {
  override operator fun invoke(layer: CanvasElement) {
    processLayer(layer)
  }

  private fun processLayer(layer: CanvasElement) {
    Logger.d("$logPrefix prepareLayers layer ${outerLayer.id} preparing inner layers")

    if (layer.groupElements != null) {
      activity.prepareLayers(layer.groupElements!!, layer, recursionLevel + 1) {
        addInnerLayers(layer, it)
        checkForCompletion()
      }
    } else {
      layer.expandedGroupElements?.let { addInnerLayers(layer, it) }
      // Counts down even when there is nothing to insert, so the waiting count can still reach
      // zero.
      checkForCompletion()
    }
  }
}
