/*
 * Returns an element's id, used to join prepared layer ids for logging.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CanvasElement

object EdgelessEditorActivityPreparedIds : Function1<CanvasElement, CharSequence> {
  override operator fun invoke(it: CanvasElement) = it.id
}
