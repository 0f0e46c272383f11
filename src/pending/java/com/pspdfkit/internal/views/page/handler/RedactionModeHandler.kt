package com.pspdfkit.internal.views.page.handler

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController
import com.pspdfkit.internal.utilities.MatrixUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Creates redaction annotations, either from the selected text or, when the touch did not start
 * on an existing annotation, from the selected screen area.
 *
 * Annotations that end up too small are removed again when editing finishes.
 */
internal class RedactionModeHandler(
    handler: AnnotationModeController,
    toolVariant: AnnotationToolVariant,
) : BaseAnnotationToolHandler(handler, toolVariant) {
    /**
     * Recomputed on every touch by onTouchRect. It decides whether updateAnnotation uses the
     * default update and whether isLargeEnough accepts any non-empty rect list.
     */
    private var touchOnAnnotation: Boolean = false

    /** Specifies if we should enable editing mode in page editor */
    private var editingEnabled: Boolean = false

    /**
     * Without a document or page view this reports no hit, so the selected screen area is used
     * instead.
     */
    private fun isTouchOnAnnotation(touchRect: RectF): Boolean {
        // Find the annotations touched by this event, if any.
        val document = getDocument()
        val pageView = getPageView()
        if (document == null || pageView == null) {
            return false
        }
        val pdfRect = RectF()
        MatrixUtils.mapRect(touchRect, pdfRect, pageView.getPdfToViewTransformation(null))

        // Any annotation on this page that intersects the mapped rect counts as a hit.
        val annotationsInPoint =
            document.getAnnotationsInRect(pageIndex, pdfRect, true, false)

        return annotationsInPoint.isNotEmpty()
    }

    override fun getAnnotationTool(): AnnotationTool = AnnotationTool.REDACTION

    override fun getAnnotationType(): AnnotationHandlerType = AnnotationHandlerType.REDACTION_ANNOTATION

    /**
     * The selected text rects are not used here. The annotation starts with no rects and takes
     * only its colors and overlay text from the variant; its rects are set later, for example by
     * updateAnnotation.
     */
    override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation {
        val annotation = RedactionAnnotation(pageIndex, emptyList())
        annotation.color = variantProperties.color
        annotation.fillColor = variantProperties.fillColor
        annotation.outlineColor = variantProperties.outlineColor
        annotation.overlayText = variantProperties.overlayText
        annotation.isRepeatOverlayText = variantProperties.repeatOverlayText
        annotation.isRepeatOverlayText = variantProperties.repeatOverlayText
        return annotation
    }

    override fun isEditingEnabled(): Boolean {
        return editingEnabled
    }

    override fun isNotTouchOnAnnotation(): Boolean {
        return !touchOnAnnotation
    }

    override fun isTouchOnAnnotation(): Boolean {
        return touchOnAnnotation
    }

    /**
     * Removal runs later on the main dispatcher, but the handler's reference is cleared right
     * away, and super.finishEditing always runs.
     */
    override fun finishEditing() {
        val annotation = getAnnotation()
        if (annotation != null) {
            val document: InternalPdfDocument = getDocument() ?: return
            if (!isLargeEnough(annotation)) {
                CoroutineScope(Dispatchers.Main).launch {
                    document.annotationProvider.removeAnnotationFromPage(annotation)
                }
                setAnnotation(null)
            }
        }

        super.finishEditing()
    }

    /**
     * Recomputed for each touch rect, so the flag always reflects the latest touch.
     */
    override fun onTouchRect(touchRect: RectF) {
        touchOnAnnotation = isTouchOnAnnotation(touchRect)
    }

    override fun updateAnnotation(
        annotation: BaseRectsAnnotation,
        selectedTextRects: List<RectF>,
        selectedScreenRect: RectF,
    ) {
        if (touchOnAnnotation) {
            // The touch started on an existing annotation: use the default update.
            super.updateAnnotation(annotation, selectedTextRects, selectedScreenRect)
        } else {
            // Otherwise cover the selected screen area with a single rect.
            val pageView = getPageView() ?: return
            // The single rect and the bounding box are the same rect.
            val transformation = pageView.getPdfToViewTransformation(null)
            val pdfRect = RectF()
            MatrixUtils.mapRect(selectedScreenRect, pdfRect, transformation)

            annotation.boundingBox = pdfRect
            annotation.setRects(listOf(pdfRect))
        }
    }

    /**
     * Both sides must be strictly greater than 20. A 30x15 bounding box fails the first test but
     * can still pass through a rect. With no rects, the result is always false.
     */
    override fun isLargeEnough(annotation: BaseRectsAnnotation): Boolean {
        // If we have enough width and height in a bounding box we are good to go.
        val deltaX = abs(annotation.getBoundingBox().width())
        val deltaY = abs(annotation.getBoundingBox().height())
        if (deltaX > 20f && deltaY > 20f) {
            return true
        }

        // An annotation that was started on an existing annotation is kept whenever it has at
        // least one rect.
        if (touchOnAnnotation) {
            if (annotation.getRects().isNotEmpty()) {
                return true
            }
        }

        if (annotation.getRects().isNotEmpty()) {
            // Otherwise any single rect that is large enough will do.
            for (rect in annotation.getRects()) {
                if (abs(rect.width()) > 20f &&
                    abs(rect.height()) > 20f
                ) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Always false for redaction.
     */
    override fun supportsSelection(): Boolean {
        return false
    }

    companion object
}
