/*
 * Returns a canvas element's id, usable as a joinToString transform.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CanvasElement

object EdgelessEditorActivityIds : Function1<CanvasElement, CharSequence> {
  override operator fun invoke(it: CanvasElement) = it.id
}
