/*
 * A zero-argument function that, when invoked, calls VideoEditorActivity.updateElementTiming with
 * the values it captured. The Ref.LongRef holders are passed as the same objects, so the callee
 * can read or change their shared element values.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.EditorElement
import kotlin.jvm.internal.Ref
import kotlin.jvm.functions.Function0

class VideoEditorInvoker(
    private val startTimeRef: Ref.LongRef,
    private val endTimeRef: Ref.LongRef,
    private val activity: VideoEditorActivity,
    private val element: EditorElement,
    private val startTime: Long,
    private val endTime: Long,
    private val duration: Long,
) : Function0<Unit> {
    override fun invoke() = VideoEditorActivity.updateElementTiming(
            startTimeRef = startTimeRef,
            endTimeRef = endTimeRef,
            activity = activity,
            element = element,
            startTime = startTime,
            endTime = endTime,
            duration = duration,
        )
}
