/*
 * A text-selection annotation tool that marks each annotation it creates as the root of an Instant
 * comment and then opens the annotation editor for it. This tool does not support editing existing
 * annotations.
 */
package com.pspdfkit.internal.instant.views.page

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController
import com.pspdfkit.internal.views.page.handler.TextSelectionToolHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * The [TextSelectionToolHandler] variant used for [AnnotationTool.INSTANT_HIGHLIGHT_COMMENT].
 */
internal class InstantHighlightCommentTool(
    handler: AnnotationModeController,
    toolVariant: AnnotationToolVariant
) : TextSelectionToolHandler(handler, toolVariant) {
    override fun getAnnotationTool(): AnnotationTool = AnnotationTool.INSTANT_HIGHLIGHT_COMMENT

    override fun isEditingSupported(): Boolean = false

    override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation? {
        // If the base handler returns null, that null is passed through, so nothing is marked when
        // no annotation was created.
        return super.createAnnotation(selectedTextRects)?.also {
            it.internal.markAsInstantCommentRoot()
        }
    }

    override fun onAnnotationAdded(addedAnnotation: BaseRectsAnnotation, handler: AnnotationModeController) {
        super.onAnnotationAdded(addedAnnotation, handler)
        // This runs after the base handling, so the editor opens only once that handling has
        // finished for the added annotation.
        handler.showAnnotationEditor(addedAnnotation)
    }
}
