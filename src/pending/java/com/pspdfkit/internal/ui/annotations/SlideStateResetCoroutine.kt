/*
 * Ends a drag between two entries by reporting items[firstIndex] and items[secondIndex] with a
 * direction of -1 or 1, taken from the sign of dragOffset. It then marks every entry in
 * slideStates as SlideState.NONE and clears firstIndex and isSwiping.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.views.outline.annotations.AnnotationListEntry
import io.nutrient.presentation.utils.touch.SlideState
import kotlinx.coroutines.CoroutineScope

/**
 * Reports the move of the dragged entry and resets the slide state of every entry afterwards.
 */
internal class SlideStateResetCoroutine(
    private val callback: Function3<AnnotationListEntry, AnnotationListEntry, Int, Unit>,
    private val items: List<AnnotationListEntry>,
    private val slideStates: SnapshotStateMap<AnnotationListEntry, SlideState>,
    private val dragOffset: MutableFloatState,
    private val firstIndex: MutableIntState,
    private val secondIndex: MutableIntState,
    private val isSwiping: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // -1 for a negative drag offset, 1 otherwise.
        val destinationIndex = if (dragOffset.floatValue < 0f) -1 else 1
        // Both indices must be valid positions in items, so this call has to run before firstIndex
        // is set to -1 below. secondIndex is left unchanged.
        callback(items[firstIndex.intValue], items[secondIndex.intValue], destinationIndex)
        // putAll overwrites existing keys, so every entry of items ends up NONE whatever its
        // earlier state.
        slideStates.putAll(items.associateWith { SlideState.NONE })
        firstIndex.intValue = -1
        isSwiping.value = false
    }
}
