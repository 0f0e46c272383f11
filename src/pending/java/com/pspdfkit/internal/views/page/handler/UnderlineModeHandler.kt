/*
 * Underline tool handler: hands the underline tool, its handler type and a page-index factory to
 * AnnotationCreatorModeHandler.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.UnderlineAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

internal class UnderlineModeHandler(
    handler: AnnotationModeController,
    toolVariant: AnnotationToolVariant,
) : AnnotationCreatorModeHandler(handler, toolVariant, AnnotationTool.UNDERLINE, AnnotationHandlerType.UNDERLINE_ANNOTATIONS, ::createAnnotation) {

    companion object {
        /**
         * Lives in the companion so the reference can be passed to the superclass constructor; the
         * annotation starts with no rects.
         */
        private fun createAnnotation(pageIndex: Int): BaseRectsAnnotation {
            return UnderlineAnnotation(pageIndex, emptyList())
        }
    }
}
