/*
 * Posts a cmdTextSizeChanged command event carrying the new text size.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CommandEvent

object EdgelessEditorActivityTextSizeChanged : Function1<Int, Unit> {
  override operator fun invoke(textSize: Int) {
    CommandEvent("cmdTextSizeChanged", textSize).post(0L)
  }
}
