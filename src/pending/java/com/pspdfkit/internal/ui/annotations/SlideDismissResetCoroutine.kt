/*
 * Acts as a suspend block that ends a drag in an annotation list. Its CoroutineScope argument is
 * not used. It reports the dragged entry, read from items at index, with the entry at one end of
 * itemsList, chosen by the sign of dragOffset. Then it clears the shared Compose state: each
 * entry's SlideState becomes NONE, isSwiping turns false and index goes to -1.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.views.outline.annotations.AnnotationListEntry
import io.nutrient.presentation.utils.touch.SlideState
import kotlinx.coroutines.CoroutineScope

/**
 * Reports the move of the dragged entry to the first or last entry of [itemsList], depending on the
 * drag direction, and resets the slide state of every entry afterwards.
 */
        internal class SlideDismissResetCoroutine (
        private val callback: Function3<AnnotationListEntry, AnnotationListEntry, Int, Unit>,
        private val items: List<AnnotationListEntry>,
        private val itemsList: SnapshotStateList<AnnotationListEntry>,
        private val slideStates: SnapshotStateMap<AnnotationListEntry, SlideState>,
        private val dragOffset: MutableFloatState,
        private val index: MutableIntState,
        private val isSwiping: MutableState<Boolean>,
        ) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when {
            // A negative offset picks itemsList.first(), while zero or positive picks last(). For
            // example, offset -12f with index 2 reports items[2] and the first entry. first() and
            // last() throw on an empty itemsList, and index must point into items. The third
            // argument is always 0.
            dragOffset.floatValue < 0f -> callback(items[index.intValue], items[items.indexOf(itemsList.first())], 0)
            else -> callback(items[index.intValue], items[items.indexOf(itemsList.last())], 0)
        }
        slideStates.putAll(items.associateWith { SlideState.NONE })
        isSwiping.value = false
        index.intValue = -1
    }
}
