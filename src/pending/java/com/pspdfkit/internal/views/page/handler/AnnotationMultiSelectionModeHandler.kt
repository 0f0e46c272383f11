/*
 * Lets several annotations be picked at once: while listening to the page editor's annotation
 * editor manager, each change of the selection bounds collects the annotations inside them and
 * draws a translucent box plus a frame around each. Attaching a page view caches the view, page
 * index, document and PDF-to-view matrix and registers the listener, while entering or exiting
 * removes it. When editing starts, the collected annotations become the page editor's selection
 * and the local list is emptied.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import androidx.annotation.IntRange
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController
import com.pspdfkit.internal.utilities.MatrixUtils
import com.pspdfkit.internal.utilities.RectFUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.utilities.withAlpha
import com.pspdfkit.internal.views.annotations.AnnotationEditor
import com.pspdfkit.internal.views.page.PageEditor
import com.pspdfkit.internal.views.page.PageView
import com.pspdfkit.internal.views.page.PageViewHolder
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlin.math.roundToInt

/** Handles the logic of supporting multiple annotation selections. */
internal class AnnotationMultiSelectionModeHandler(
    private val handler: AnnotationModeController,
) : AnnotationToolHandler, AnnotationEditor.Listener {

    private var pageView: PageView? = null
    private var specialModeView: PageViewHolder? = null
    private var pdfDocument: PdfDocument? = null

    // Cached member variables.
    @field:IntRange(from = 0)
    private var pageIndex: Int = 0
    private var scale = 0f
    private val drawMatrix: Matrix = Matrix()

    /**
     * Annotations inside the latest bounds; rebuilt on every bounds change and emptied once handed
     * to the page editor.
     */
    private val selectedAnnotations: MutableList<Annotation> = mutableListOf()

    /**
     * Fill and stroke are placeholders until applyThemeColors runs; the bounds come from
     * onBoundsChanged.
     */
    private val selectionDrawable: GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke(4, Color.TRANSPARENT)
            setColor(0x32000000.toInt())
        }

    private val selectionPaint: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.BLACK
            strokeWidth = ViewUtils.dpToPxFloat(handler.context, 2.0f)
        }

    private val tempRect: RectF = RectF()
    private val tempTransformedRect: RectF = RectF()

    /**
     * Refreshes every cached page reference from the holder; with null, view and document become
     * null and the page index falls back to 0.
     */
    private fun setSpecialModeView(specialModeView: PageViewHolder?) {
        this.specialModeView = specialModeView
        pageView = specialModeView?.parentView
        // This also gets called with no view, so the pageView may be null.
        pageIndex = pageView?.state?.pageIndex ?: 0
        pdfDocument = pageView?.state?.document
    }

    override fun getDefaultVariant(): AnnotationToolVariant {
        return AnnotationToolVariant.defaultVariant()
    }

    override fun getAnnotationTool(): AnnotationTool {
        return AnnotationTool.ANNOTATION_MULTI_SELECTION
    }

    override fun getAnnotationType(): AnnotationHandlerType {
        return AnnotationHandlerType.ANNOTATION_MULTI_SELECTION
    }

    override fun isInteractive(): Boolean {
        return false
    }

    override fun updateDrawMatrix(drawMatrix: Matrix) {
        val pageView = pageView ?: return

        // Cache the current scale.
        scale = pageView.state.scale

        // Matrix.set copies the values into the owned matrix, so later changes to the caller's
        // matrix do not leak in.
        if (this.drawMatrix != drawMatrix) {
            this.drawMatrix.set(drawMatrix)
        }
    }

    private fun applyThemeColors(configuration: ThemeConfiguration) {
        // The drawable stroke takes whole pixels, hence the rounding, while the paint keeps the
        // exact mapped width.
        val strokeWidth = MatrixUtils.mapScalar(configuration.strokeWidth, drawMatrix)
        selectionDrawable.setStroke(strokeWidth.roundToInt(), configuration.color)
        selectionDrawable.setColor(configuration.color.withAlpha(getSelectionAlpha(configuration)))
        selectionPaint.color = configuration.color
        selectionPaint.strokeWidth = strokeWidth
    }

    private fun getSelectionAlpha(configuration: ThemeConfiguration): Int {
        // Keeps 15% of the theme color's alpha with integer division: alpha 255 gives 255 * 15 /
        // 100 = 38.
        return Color.alpha(configuration.color) * 15 / 100
    }

    private fun getPageEditor(): PageEditor? {
        return pageView?.pageEditor
    }

    /**
     * Detaches from the stored page editor before dropping the references; in the other order
     * there would be no editor left to reach.
     */
    override fun onEnter(): Boolean {
        clearPageEditorSelection()
        setSpecialModeView(null)

        handler.handleEnter(this)

        return false
    }

    override fun onExit(): Boolean {
        clearPageEditorSelection()

        handler.handleExit(this)

        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onSpecialModeViewAttached(specialModeView: PageViewHolder) {
        // A special mode view was attached, store it internally.
        setSpecialModeView(specialModeView)

        // Seeds drawMatrix and scale right away, so drawing works before the first
        // updateDrawMatrix call.
        pageView?.getPdfToViewTransformation(drawMatrix)
        scale = pageView?.state?.scale ?: 0f

        handler.attachHandler(this)

        // From here on, bounds changes and editing starts are reported to this handler.
        getPageEditor()?.annotationEditorManager?.setListener(this)

        // Ensure that the page is brought on top.
        specialModeView.bringToFront()
    }

    private fun transformRect(rect: RectF): RectF {
        tempTransformedRect.set(rect)
        RectFUtils.normalize(tempTransformedRect)
        return tempTransformedRect
    }

    override fun draw(canvas: Canvas) {
        val manager = getPageEditor()?.annotationEditorManager ?: return
        manager.activeEditor ?: return

        // Draw the selection rectangle.
        canvas.save()
        // Replacing the canvas matrix draws the box and frames in the space drawMatrix maps from;
        // save and restore put the original matrix back.
        canvas.matrix = drawMatrix
        selectionDrawable.draw(canvas)

        // Draw the separate highlights around annotations, so it's clear that they are selected.
        for (annotation in selectedAnnotations) {
            // Shifts each bounding box edge by 3 units: left -3, right +3, top +3, bottom -3.
            annotation.getBoundingBox(tempRect).inset(-3f, 3f)
            canvas.drawRect(tempRect, selectionPaint)
        }
        canvas.restore()
    }

    override fun onThemeChanged(themeConfiguration: ThemeConfiguration) {
        applyThemeColors(themeConfiguration)
    }

    override fun onBoundsChanged(rect: RectF) {
        selectedAnnotations.clear()

        // Coordinates are truncated and sort swaps reversed edges: (10.7, 50.2, 3.9, 20.0) becomes
        // (3, 20, 10, 50).
        val bounds = Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
        bounds.sort()

        selectionDrawable.bounds = bounds

        val pageEditor = getPageEditor()
        if (pageEditor != null) {
            // The search gets a normalized copy in tempTransformedRect, leaving the float rect
            // unchanged.
            selectedAnnotations.addAll(pageEditor.findAnnotations(transformRect(rect)))
        }

        specialModeView?.invalidate()
    }

    override fun onEditingStarted() {
        // Hand the collected annotations over to the page editor as its selection.
        getPageEditor()?.setSelectedAnnotations(selectedAnnotations)
        // Clearing afterwards stops draw from framing annotations the page editor now holds as its
        // selection.
        selectedAnnotations.clear()
        specialModeView?.invalidate()
    }

    private fun clearPageEditorSelection() {
        // Only the listener is removed; the page editor's selection is left as is.
        val editorManager = getPageEditor()?.annotationEditorManager ?: return
        editorManager.setListener(null)
    }
}
