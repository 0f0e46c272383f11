/*
 * Binds a drag gesture's state to a single-argument function so that each PointerInputChange can
 * be routed to DragToReorderGestureHandlers.handlePointerChange. The constructor holds the
 * per-item values and the shared IntRef indices, and only the pointer change varies between calls.
 */
package io.nutrient.presentation.utils.touch

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.q0_2
import le.p

/**
 * Reference to [DragToReorderGestureHandlers.handlePointerChange]
 */
internal class DragToReorderPointerHandler(
  private val offsetAnimatable: Animatable<*, *>,
  private val coroutineScope: q0_2,
  private val callback: p,
  private val itemIndex: Int,
  private val fromIndex: Ref.IntRef,
  private val toIndex: Ref.IntRef,
  private val draggedIndex: Ref.IntRef,
  private val headerHeight: Int,
  private val itemCount: Int,
  private val onMove: Function2<*, *, *>,
  private val items: List<Any>,
) : (PointerInputChange) -> Any? {
  /**
   * Adds the incoming change to the captured arguments; fromIndex, toIndex and draggedIndex are
   * the same boxes on every call, so any value stored in them carries over to later pointer
   * events.
   */
  override fun invoke(change: PointerInputChange): Any? =
    DragToReorderGestureHandlers.handlePointerChange(
      offsetAnimatable = offsetAnimatable,
      coroutineScope = coroutineScope,
      callback = callback,
      itemIndex = itemIndex,
      fromIndex = fromIndex,
      toIndex = toIndex,
      draggedIndex = draggedIndex,
      headerHeight = headerHeight,
      itemCount = itemCount,
      onMove = onMove,
      items = items,
      change = change,
    )
}
