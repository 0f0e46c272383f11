package com.pspdfkit.internal.views.annotations

import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.model.BoundingBox

/**
 * Interface that gets notifications about annotation tranformations.
 */
internal interface AnnotationTransformListener {
    /**
     * Informs the listener that the annotation's bounding box changed.
     */
    fun onBoundingBoxChanged(
        annotation: Annotation,
        oldBoundingBox: BoundingBox,
        newBoundingBox: BoundingBox
    )

    /**
     * Allows the listener to intercept the given MotionEvent and optionally cancel the edit
     * interaction. Returns true if the event is handled, and the edit interaction should be cancelled.
     */
    fun onAnnotationTouch(
        annotation: Annotation,
        mode: EditMode,
        configuration: PdfConfiguration,
        event: MotionEvent?
    ): Boolean
}
