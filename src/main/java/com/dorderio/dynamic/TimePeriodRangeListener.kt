/*
 * Turns range-bar pin moves into a start or end time for an edited element, sharing the times and
 * two flags with its creator through Ref holders. Touch callbacks set the touched flag and clear
 * it after a 100L delay. While the updating flag is set, a change neither marks a touch nor
 * rewrites the time fields. After each change the player seeks to the new time.
 */
package com.dorderio.dynamic

import android.widget.EditText
import com.appyvet.materialrangebar.RangeBar
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.TimeFormat
import com.dorderio.app.model.ElementActionItem
import com.dorderio.core.base.DelayKt2
import kotlin.jvm.internal.Ref

class TimePeriodRangeListener(
    private val updatingFlag: Ref.BooleanRef,
    private val touchedFlag: Ref.BooleanRef,
    private val bar: RangeBar,
    private val startTime: Ref.LongRef,
    private val element: EditorElement,
    private val item: ElementActionItem,
    private val currentSegment: VideoPart?,
    private val startText: EditText,
    private val endTime: Ref.LongRef,
    private val duration: Long,
    private val endText: EditText,
    private val activity: VideoEditorActivity
) : RangeBar.OnRangeBarChangeListener {

    override fun onTouchStarted(rangeBar: RangeBar) {
        touchedFlag.element = true
    }

    override fun onTouchEnded(rangeBar: RangeBar) {
        DelayKt2.runAfter(100L) { touchedFlag.element = false }
    }

    override fun onRangeChangeListener(
        rangeBar: RangeBar,
        leftPinIndex: Int,
        rightPinIndex: Int,
        leftPinValue: String?,
        rightPinValue: String?
    ) {
        if (!updatingFlag.element)
            touchedFlag.element = true

        // Pin indices are used directly as time values, so left index 5 becomes a start time of 5.
        val time = bar.leftIndex.toLong()
        val time2 = bar.rightIndex.toLong()

        // A moved left pin changes the start time, anything else changes the end time
        val t = if (time != startTime.element) {
            startTime.element = time
            // A start of zero or less is stored as null on the element.
            element.setStartTime(time.takeIf { 0 < time })
            if (item.type == ElementActionType.Trim)
                currentSegment?.setStartTime(startTime.element)
            if (!updatingFlag.element)
                startText.setText(TimeFormat.formatTime(startTime.element, endTime.element))
            startTime.element
        } else {
            endTime.element = time2
            // An end equal to or beyond duration is stored as null on the element.
            element.setEndTime(time2.takeIf { it < duration })
            if (item.type == ElementActionType.Trim)
                currentSegment?.setEndTime(endTime.element)
            if (!updatingFlag.element)
                endText.setText(TimeFormat.formatTime(endTime.element, startTime.element))
            endTime.element
        }

        // Trim and Cut seek inside the current segment. Other types map the time to a pair and
        // pass its parts to seekTo.
        when (item.type) {
            ElementActionType.Trim, ElementActionType.Cut -> activity.seekWithinSegment(t)
            else -> activity.segmentPositionAt(t).apply { activity.seekTo(first, second) }
        }
    }
}
