/*
 * Packs the arguments for finishing a drag into an object that takes no arguments, so
 * DragToReorderGestureHandlers.completeDrag can be passed around as a plain lambda and run later
 * with the values captured at construction.
 */
package io.nutrient.presentation.utils.touch

import androidx.compose.animation.core.Animatable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.q0_2

/**
 * Reference to [DragToReorderGestureHandlers.completeDrag]
 */
internal class DragToReorderCompletion(
  private val coroutineScope: q0_2,
  private val offsetAnimatable: Animatable<*, *>,
  private val itemIndex: Int,
  private val fromIndex: Ref.IntRef,
  private val onMove: Function2<*, *, *>,
  private val targetIndex: Int,
  private val toIndex: Ref.IntRef,
) : () -> Any? {
  /**
   * Forwards each captured field unchanged; fromIndex and toIndex are shared IntRef holders, so
   * the callee gets the same mutable boxes other code may update.
   */
  override fun invoke(): Any? = DragToReorderGestureHandlers.completeDrag(
    coroutineScope = coroutineScope,
    offsetAnimatable = offsetAnimatable,
    itemIndex = itemIndex,
    fromIndex = fromIndex,
    onMove = onMove,
    targetIndex = targetIndex,
    toIndex = toIndex,
  )
}
