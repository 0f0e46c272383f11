/*
 * Counts down a shared waiting counter on each call and, at zero, passes the finished layers to
 * callback: nested levels pass layers as is, while the top level passes the cleaned, sorted list.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CanvasElement
import com.dorderio.app.utilities.LogReporter
import com.dorderio.core.util.Logger

class EdgelessEditorActivityCompletionCheck(
  private val waiting: Array<Int>,
  private val logPrefix: String,
  private val recursionLevel: Int,
  private val layers: MutableList<CanvasElement>,
  private val cleanedLayers: () -> List<CanvasElement>,
  private val callback: (List<CanvasElement>) -> Unit
) : Function0<Unit> {
  override operator fun invoke() {
    checkForCompletion()
  }

  private fun checkForCompletion() {
    // Each call decrements, so callback fires only on the call that brings the count to exactly
    // zero.
    val remaining = synchronized(waiting) {
      --waiting[0]
    }

    Logger.d("$logPrefix prepareLayers waiting for $remaining elements")

    if (remaining == 0) {
      val readyLayers =
        if (recursionLevel > 0) layers else cleanedLayers()
      val preparedIds = readyLayers.joinToString(transform = EdgelessEditorActivityPreparedIds)
      Logger.d("$logPrefix prepareLayers returning: $preparedIds")
      LogReporter.log("$logPrefix Prepared layers: $preparedIds")
      callback(readyLayers)
    }
  }
}
