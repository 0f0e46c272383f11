/*
 * Puts backgrounds before other layers, each group keeping its layers order: with 5 layers, a
 * background at index 3 keys -2, others key by index.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CanvasElement

class LayerOrderComparator(
  private val layers: MutableList<CanvasElement>
) : Comparator<CanvasElement> {
  override fun compare(o1: CanvasElement, o2: CanvasElement) =
    compareValues(
      if (o1.isBackground()) -(layers.size - layers.indexOf(o1)) else layers.indexOf(o1),
      if (o2.isBackground()) -(layers.size - layers.indexOf(o2)) else layers.indexOf(o2)
    )
}
