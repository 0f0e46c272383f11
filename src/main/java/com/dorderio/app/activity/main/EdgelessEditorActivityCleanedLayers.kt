/*
 * Builds the ordered list of layers to show: group layers are dropped, the rest keep their order,
 * and the result is sorted by LayerOrderComparator.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CanvasElement
import com.dorderio.app.model.ElementType

class EdgelessEditorActivityCleanedLayers(
  private val layers: MutableList<CanvasElement>

) : Function0<List<CanvasElement>> {
  override operator fun invoke(): List<CanvasElement> {
    val readyLayers: MutableList<CanvasElement> = mutableListOf()
    layers.filter { it.type != ElementType.group }.forEach { layer ->
      readyLayers += layer

      if (layer.type == ElementType.background && layer.source?.isNotEmpty() == true && layer.source != "null" && layer.opacity < 1f) {
        // The extra fill-only background reuses the id and is also appended to layers, so the
        // comparator can look up its index there.
        readyLayers += CanvasElement(layer.id, ElementType.background).apply {
          fillColor = layer.fillColor
        }.also(layers::add)
      }
    }

    if (readyLayers.size > 1)
      readyLayers.sortWith(LayerOrderComparator(layers))

    return readyLayers
  }
}
