/*
 * Inserts a group's prepared inner layers into the shared layers list just ahead of the group
 * layer, under the waiting array's lock shared with the completion count-down.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CanvasElement
import com.dorderio.core.util.Logger

class EdgelessEditorActivityInsertInnerLayers(
  private val waiting: Array<Int>,
  private val layers: MutableList<CanvasElement>,
  private val logPrefix: String
) : Function2<CanvasElement, List<CanvasElement>, Unit> {
  override operator fun invoke(layer: CanvasElement, innerLayers: List<CanvasElement>) {
    insertInnerLayers(layer, innerLayers)
  }

  private fun insertInnerLayers(layer: CanvasElement, innerLayers: List<CanvasElement>) {
    synchronized(waiting) {
      // If layer is not in layers, position is -1 and addAll throws.
      val position = layers.indexOf(layer)
      Logger.d("$logPrefix prepareLayers adding ${innerLayers.size} inner layers at position $position")
      layers.addAll(position, innerLayers)
    }
  }
}
