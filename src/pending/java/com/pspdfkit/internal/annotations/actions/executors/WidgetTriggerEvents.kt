package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent

/** List of trigger events that are supported for widget annotations. */
private val triggerEvents: List<AnnotationTriggerEvent> = listOf(
    AnnotationTriggerEvent.MOUSE_UP,
    AnnotationTriggerEvent.MOUSE_DOWN,
    AnnotationTriggerEvent.RECEIVE_FOCUS,
    AnnotationTriggerEvent.LOOSE_FOCUS,
    AnnotationTriggerEvent.CURSOR_ENTERS,
    AnnotationTriggerEvent.CURSOR_EXITS,
    AnnotationTriggerEvent.FIELD_FORMAT,
)

/**
 * Returns list of trigger events that are supported for widget annotations.
 *
 * @return List of trigger events that are supported for widget annotations.
 */
val manuallyExecutableTriggerEvents: List<AnnotationTriggerEvent>
    get() = triggerEvents
