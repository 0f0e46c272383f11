/*
 * Shares text-markup creation among subclasses: each passes its tool, its handler type and a
 * factory keyed by page index, and this class answers the tool and type queries from those values
 * and builds an annotation only when text is selected.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** This handler handles annotation modes which add rects annotations with text selection. */
internal abstract class AnnotationCreatorModeHandler internal constructor(
    handler: AnnotationModeController,
    toolVariant: AnnotationToolVariant,
    private val tool: AnnotationTool,
    private val type: AnnotationHandlerType,
    private val annotationCreator: (pageIndex: Int) -> BaseRectsAnnotation,
) : BaseAnnotationToolHandler(handler, toolVariant) {
    /**
     * Only pageIndex reaches the factory, so three selected rects on page 2 yield one factory call
     * for page 2; an empty selection returns null.
     */
    override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation? {
        if (selectedTextRects.isNotEmpty()) {
            return annotationCreator(
                pageIndex,
            )
        }
        return null
    }

    override fun getAnnotationTool(): AnnotationTool {
        return tool
    }

    override fun getAnnotationType(): AnnotationHandlerType {
        return type
    }
}
