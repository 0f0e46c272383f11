package com.pspdfkit.internal.views.annotations.selection

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.annotations.AnnotationScaleHandles
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.RenderNotifyingAnnotationView
import com.pspdfkit.utils.Size
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Utility that manages the selection of annotations as well as their scaling and rotation handles.
 */
internal class AnnotationSelectionController2(
    private val annotationSelectionLayout: AnnotationScaleHandles,
) {

    companion object

    // Scale handles.

    /** Radius of the scale handles. */
    private var scaleHandleRadius = 0

    // Selected annotation bounds.

    private val childBoundsRect = Rect()
    private val layoutRect = Rect()

    /**
     * Only tested for null to see whether the annotation has a stored content size; its contents
     * are not read.
     */
    private val contentSizeBuffer = RectF()
    /**
     * Output buffer for getContentSize. getScaledBounds rescales the returned rect in place, so
     * callers copy its result with set() instead of keeping it.
     */
    private val contentSizeRect = RectF()

    /**
     * Rotation and the rotated handle layout apply only while exactly one view is selected.
     */
    private var selectedViews: List<AnnotationView<Annotation>> = emptyList()

    private var rotationAffectsScaleHandles: Boolean = true

    // Rotation angle of the annotation, in radians.
    private var rotationRadians = Double.NaN

    // Rotation angle of the annotation, in radians (used for tracking the initial rotation when rotation is started).
    private var startRotation = Double.NaN

    // Angle between the annotation center and the touch.
    private var touchStartAngle = Double.NaN

    // Currently displayed selection bounds, scaled to the coordinates of the selection layout.
    private var selectionBounds = RectF()

    /**
     * Size of the annotation content fitted into the child view bounds and placed at the origin.
     * The view must be bound to an annotation or this throws.
     */
    private fun getScaledBounds(annotationView: AnnotationView<*>): RectF {
        val annotation = annotationView.annotation ?: throw IllegalArgumentException("annotationView isn't bound to an annotation.")

        // Both rects are sorted so their widths and heights are not negative before being divided.
        val scaleOffset = getContentSize(annotation).apply { sort() }
        val childBounds = annotationSelectionLayout.getChildBoundingBox(annotationView.contentView, childBoundsRect).apply { sort() }

        // Adjust for rotation and calculate the scale.
        val rotatedAnnotationSize =
            MathUtils.rotatedSize(
                Size(
                    scaleOffset.width(),
                    scaleOffset.height(),
                ),
                (annotation.internal.rotation + getPageRotation(annotation)).toFloat(),
            )
        // The smaller ratio keeps the aspect ratio and fits both axes. A rotated size of 100x50
        // inside child bounds of 200x120 gives min(2, 2.4) = 2, so the result is 200x100.
        val scale = minOf(
            childBounds.width() / rotatedAnnotationSize.width,
            childBounds.height() / rotatedAnnotationSize.height,
        )
        scaleOffset.set(
            0f,
            0f,
            scaleOffset.width() * scale,
            scaleOffset.height() * scale,
        )
        return scaleOffset
    }

    fun setScaleHandleOptions(scaleHandleRadius: Int, rotationAffectsScaleHandleDrawables: Boolean) {
        this.scaleHandleRadius = scaleHandleRadius
        this.rotationAffectsScaleHandles = rotationAffectsScaleHandleDrawables
    }

    // Rotation APIs

    val isRotatable: Boolean
        get() {
            if (selectedViews.size != 1) return false
            return selectedViews[0].annotation?.isUiRotationSupported ?: false
        }

    // Additional space for the annotation rotation handle.
    private val rotateHandleOffset: Int
        get() = if (isRotatable) (scaleHandleRadius * 6f).toInt() else 0

    /**
     * NaN means no rotation gesture is in progress, so the stored rotation in degrees is used.
     */
    private fun getCurrentRotationRadians(annotation: Annotation): Double =
        if (rotationRadians.isNaN()) {
            Math.toRadians(annotation.internal.rotation.toDouble())
        } else {
            rotationRadians
        }

    fun setSelectedViews(selectedViews: Array<AnnotationView<Annotation>>) {
        this.selectedViews = selectedViews.toList()

        // With zero or several views, selectionBounds keeps its previous value.
        if (selectedViews.size == 1) {
            // Store the initial size of the annotation without paddings, used to compute the bounding box
            // of the control points.
            selectionBounds.set(getScaledBounds(selectedViews[0]))
            applyInitialRotation(selectedViews[0])
        }
    }

    private fun applyInitialRotation(annotationView: AnnotationView<*>) {
        val annotation = annotationView.annotation ?: throw IllegalArgumentException("annotationView isn't bound to an annotation.")
        // Handle drawables start at the stored rotation. The live delta restarts at 0 and is then
        // set by handleRotationTouch.
        annotationSelectionLayout.scaleHandleDrawableInitialRotation = annotation.internal.rotation.toFloat()
        annotationSelectionLayout.scaleHandleDrawableRotation = 0f
    }

    /**
     * Corners are padded by scaleHandleRadius on each axis. With bounds 200x100 and radius 10 the
     * half extents are 110 and 60, so radiusR = sqrt(110² + 60²) ≈ 125.3 and innerAngleRad =
     * atan2(60, 110) ≈ 0.50.
     */
    private fun computeScaleHandlePoints(annotationView: AnnotationView<*>): List<PointF> {
        val annotation = annotationView.annotation ?: throw IllegalArgumentException("annotationView isn't bound to an annotation.")

        val annotationCenterX = annotationSelectionLayout.width / 2
        val annotationCenterY = annotationSelectionLayout.height / 2

        val annotationRotationRadians = getCurrentRotationRadians(annotation)
        // Holds the sum of the current annotation rotation and the page rotation.
        val pageRotationRadians = Math.toRadians(getPageRotation(annotation).toDouble()).let { annotationRotationRadians + it }

        // Get the radius and relative angle of the first scaling handle
        val selectionBounds = selectionBounds
        val radiusR = sqrt(
            (selectionBounds.width() / 2.0 + scaleHandleRadius).pow(2) + (selectionBounds.height() / 2.0 + scaleHandleRadius).pow(2),
        )
        val innerAngleRad =
            atan2((selectionBounds.height() / 2.0) + scaleHandleRadius, (selectionBounds.width() / 2.0 + scaleHandleRadius))

        // Rotated positions of each of the scale handles, relative to the annotation center
        val topLeftHandleX = (radiusR * cos(pageRotationRadians - PI + innerAngleRad)).toFloat()
        // At zero total rotation, with the numbers above, these points are (-110, -60) and (110,
        // -60) relative to the center, in y-down view coordinates.
        val topLeftHandleY = (radiusR * sin(pageRotationRadians - PI + innerAngleRad)).toFloat()
        val bottomLeftHandleX = (radiusR * cos(pageRotationRadians - innerAngleRad)).toFloat()
        val bottomLeftHandleY = (radiusR * sin(pageRotationRadians - innerAngleRad)).toFloat()

        // Mirror of the points above
        val topRightHandleX = -topLeftHandleX
        // The box is symmetric about its center, so each opposite corner is the negation of one
        // above.
        val topRightHandleY = -topLeftHandleY
        val bottomRightHandleX = -bottomLeftHandleX
        val bottomRightHandleY = -bottomLeftHandleY

        // At zero rotation the list runs clockwise from the top left, so consecutive points share
        // an edge. drawBoundingBox and the index stepping in layoutScaleHandles rely on this
        // order.
        return listOf(
            PointF(annotationCenterX + topLeftHandleX, annotationCenterY + topLeftHandleY),
            PointF(annotationCenterX + bottomLeftHandleX, annotationCenterY + bottomLeftHandleY),
            PointF(annotationCenterX + topRightHandleX, annotationCenterY + topRightHandleY),
            PointF(annotationCenterX + bottomRightHandleX, annotationCenterY + bottomRightHandleY),
        )
    }

    /**
     * Process touch events to handle annotation rotation.
     */
    fun handleRotationTouch(event: MotionEvent?) {
        if (event == null || !isRotatable) return

        // Get annotation rotation based on the start angle.
        val center = layoutRect.apply {
            set(annotationSelectionLayout.left, annotationSelectionLayout.top, annotationSelectionLayout.right, annotationSelectionLayout.bottom)
        }.let { Point(it.centerX(), it.centerY()) }

        val annotationTouch = PointF(
            event.x - center.x,
            event.y - center.y,
        )

        val atan2 = atan2(annotationTouch.y.toDouble(), annotationTouch.x.toDouble())
        val selectedView = selectedViews[0]
        val annotation = selectedView.annotation ?: return

        // ACTION_DOWN must come first, since it seeds the start angle and rotation that later
        // events are measured against. Before one, both are NaN and so is the result.
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Set the initial rotation of the annotation and the initial touch.
            startRotation = Math.toRadians(annotation.internal.rotation.toDouble())
            touchStartAngle = atan2
        }

        // Get the current rotation angle based on the amount touch has moved around center and start rotation.
        rotationRadians = atan2 - touchStartAngle + startRotation
        val annotationRotationRadians = rotationRadians

        // Make sure the annotation has a content size before it is rotated.
        if (annotation.internal.getContentSize(contentSizeBuffer) == null) {
            // Without a stored size, getContentSize derives one from the current bounding box.
            // This writes that size to the annotation before the view is turned.
            annotation.setContentSize(getContentSize(annotation), true)
        }

        // Apply the rotation to the view.
        val newRotation = Math.toDegrees(annotationRotationRadians - startRotation).toFloat()
        // The view gets only the gesture delta. With a stored 30° and a touch that moved from 0 to
        // π/2 around the center, rotationRadians is 120° and the view turns by 90°.
        selectedView.contentView.rotation = newRotation
        if (rotationAffectsScaleHandles) {
            // Handle drawables follow the gesture only when this option is set; otherwise they
            // keep their initial rotation.
            annotationSelectionLayout.scaleHandleDrawableRotation = newRotation
        }
        annotationSelectionLayout.updateHandles()
        annotationSelectionLayout.invalidate()
        selectionBounds.set(getScaledBounds(selectedView))
    }

    private fun getPageRotation(annotation: Annotation) = annotation.internal.pageRotation

    /**
     * Recompute the bounds of the selection, in the coordinate space of the annotation selection layout.
     */
    fun refreshSelectionBounds() {
        if (selectedViews.size == 1) {
            // Store the initial size of the annotation without paddings.
            selectionBounds.set(getScaledBounds(selectedViews[0]))
        }
    }

    /**
     * Apply the current UI rotation to the annotation. Free text annotations are rotated directly, all other
     * annotations get their rotation set and their bounds adjusted to the scale of the current bounding box.
     *
     * @return <code>true</code> if the annotation needed to be committed, <code>false</code> otherwise.
     */
    fun <T : Annotation> commitRotation(child: AnnotationView<T>): Boolean {
        // Nothing to update.
        if (rotationRadians.isNaN()) return false

        val annotation = child.annotation ?: return false
        // Recalculate scaling.
        val contentSize = getContentSize(annotation).apply { sort() }
        val scaledBbox = annotation.boundingBox.apply { sort() }
        val pageRotation = getPageRotation(annotation)
        // Measured against the rotation still stored on the annotation, so this must run before
        // that rotation is overwritten below.
        val rotatedAnnotationSize =
            MathUtils.rotatedSize(
                Size(contentSize.width(), contentSize.height()),
                (annotation.internal.rotation + pageRotation).toFloat(),
            )
        val totalScale = minOf(
            scaledBbox.width() / rotatedAnnotationSize.width,
            scaledBbox.height() / rotatedAnnotationSize.height,
        )
        // Free text rotation goes through its own property with no bounds change. Other types
        // store the rotation internally and scale their bounds by totalScale.
        if (annotation.type == AnnotationType.FREETEXT) {
            (annotation as FreeTextAnnotation).rotation =
                Math.toDegrees(rotationRadians).toInt()
        } else {
            // toInt() truncates toward zero, so 89.9° is stored as 89.
            annotation.internal.rotation = Math.toDegrees(rotationRadians).toInt()
            annotation.internal.adjustBoundsForRotation(totalScale)
        }
        if (rotationAffectsScaleHandles) {
            annotationSelectionLayout.scaleHandleDrawableInitialRotation = Math.toDegrees(rotationRadians).toFloat()
        }

        // Render-notifying views keep the live rotation until their next rendering; the listener
        // then resets it to 0 and detaches itself. Other views reset at once.
        if (child is RenderNotifyingAnnotationView) {
            (child as RenderNotifyingAnnotationView).refreshBoundingBoxAfterRendering = true
            (child as RenderNotifyingAnnotationView).onRenderedListener = RenderNotifyingAnnotationView.OnRenderedListener {
                resetRotation(child, child)
            }
        } else {
            child.contentView.rotation = 0f
        }

        child.updateView()

        // Cleared so that a later commit without a gesture returns false and the stored rotation
        // is read again.
        rotationRadians = Double.NaN
        startRotation = Double.NaN
        touchStartAngle = Double.NaN

        return true
    }

    fun clearSelection() {
        selectedViews = emptyList()
        selectionBounds.setEmpty()
    }

    /**
     * The casts throw unless it is a View and child is a RenderNotifyingAnnotationView.
     */
    private fun resetRotation(it: AnnotationView<*>, child: AnnotationView<*>) {
        (it as View).rotation = 0f
        (child as RenderNotifyingAnnotationView).refreshBoundingBoxAfterRendering = false
        (child as RenderNotifyingAnnotationView).onRenderedListener = null
    }

    /**
     * Position the scale handles and the rotation handle around the rotated selection.
     */
    fun layoutScaleHandles(scaleHandleCenters: Map<AnnotationScaleHandles.Corner, Point>) {
        // Only a single rotatable selection gets its handles placed here; any other selection
        // leaves the map untouched.
        if (!isRotatable) return

        val annotationCenterX = annotationSelectionLayout.measuredWidth / 2
        val annotationCenterY = annotationSelectionLayout.measuredHeight / 2

        // Get the current rotation and the selection bounds of the annotation.
        val selectedView = selectedViews[0]
        val annotation = selectedView.annotation ?: return
        val annotationRotationRadians = getCurrentRotationRadians(annotation)
        val pageRotation = getPageRotation(annotation)

        val selectionBounds = selectionBounds
        val width: Float
        val height: Float
        // width is the extent used for the top and bottom handles and height is used for the side
        // handles. They match the bounds' own width and height only when needsFlippedContentSize()
        // is true.
        if (annotation.internal.needsFlippedContentSize()) {
            width = selectionBounds.width()
            height = selectionBounds.height()
        } else {
            width = selectionBounds.height()
            height = selectionBounds.width()
        }

        // Place the rotation handle perpendicular to the top edge of the bounding box.
        val rotateHandleX = annotationCenterX + (rotateHandleOffset + width / 2) * cos(annotationRotationRadians - PI / 2)
        val rotateHandleY = annotationCenterY + (rotateHandleOffset + width / 2) * sin(annotationRotationRadians - PI / 2)
        scaleHandleCenters[AnnotationScaleHandles.Corner.ROTATION]?.set(rotateHandleX.toInt(), rotateHandleY.toInt())
        val scaleHandlePoints = computeScaleHandlePoints(selectedView)

        // Free text annotations keep their corner order relative to the page rotation.
        if (annotation is FreeTextAnnotation) {
            // "and 3" wraps the index into 0..3. A page rotation of 90 gives 3, so TOP_LEFT takes
            // point 3 and the next corners take points 0, 1 and 2.
            var index = AnnotationSelectionHelper.rotationToIndex(pageRotation)
            scaleHandleCenters[AnnotationScaleHandles.Corner.TOP_LEFT]?.set(
                scaleHandlePoints[index and 3].x.toInt(),
                scaleHandlePoints[index and 3].y.toInt(),
            )
            index += 1
            scaleHandleCenters[AnnotationScaleHandles.Corner.TOP_RIGHT]?.set(
                scaleHandlePoints[index and 3].x.toInt(),
                scaleHandlePoints[index and 3].y.toInt(),
            )
            index += 1
            scaleHandleCenters[AnnotationScaleHandles.Corner.BOTTOM_RIGHT]?.set(
                scaleHandlePoints[index and 3].x.toInt(),
                scaleHandlePoints[index and 3].y.toInt(),
            )
            index += 1
            scaleHandleCenters[AnnotationScaleHandles.Corner.BOTTOM_LEFT]?.set(
                scaleHandlePoints[index and 3].x.toInt(),
                scaleHandlePoints[index and 3].y.toInt(),
            )
        } else {
            // First find the max values.
            var maxX: Float = scaleHandlePoints[0].x
            var minY: Float = scaleHandlePoints[0].y
            var minX: Float = scaleHandlePoints[0].x
            var maxY: Float = scaleHandlePoints[0].y
            // Unless the total rotation is a multiple of 90°, these give the corners of the
            // axis-aligned envelope of the four points, not the rotated corners themselves.
            for (point in scaleHandlePoints) {
                minX = min(point.x, minX)
                minY = min(point.y, minY)
                maxX = max(point.x, maxX)
                maxY = max(point.y, maxY)
            }
            // And allocate the points correctly.
            // First find most left point and up top.
            scaleHandleCenters[AnnotationScaleHandles.Corner.TOP_LEFT]?.set(minX.toInt(), minY.toInt())
            // Top right has the max x and min y.
            scaleHandleCenters[AnnotationScaleHandles.Corner.TOP_RIGHT]?.set(maxX.toInt(), minY.toInt())
            // Bottom left has the min x and max y.
            scaleHandleCenters[AnnotationScaleHandles.Corner.BOTTOM_LEFT]?.set(minX.toInt(), maxY.toInt())
            // Bottom right has the max x and max y.
            scaleHandleCenters[AnnotationScaleHandles.Corner.BOTTOM_RIGHT]?.set(maxX.toInt(), maxY.toInt())
        }
        // Calculate the offset of a handle perpendicular to an edge of the bounding box.
        val edgeOffsetX = cos(annotationRotationRadians - PI / 2) * (scaleHandleRadius + width / 2)
        val edgeOffsetY = sin(annotationRotationRadians - PI / 2) * (scaleHandleRadius + width / 2)

        // TOP_CENTER and BOTTOM_CENTER sit opposite each other along the rotated up direction,
        // scaleHandleRadius beyond half of width. The side handles below use half of height along
        // the rotated x axis.
        scaleHandleCenters[AnnotationScaleHandles.Corner.TOP_CENTER]?.set((annotationCenterX + edgeOffsetX).toInt(), (annotationCenterY + edgeOffsetY).toInt())
        scaleHandleCenters[AnnotationScaleHandles.Corner.BOTTOM_CENTER]?.set((annotationCenterX - edgeOffsetX).toInt(), (annotationCenterY - edgeOffsetY).toInt())

        val edgeOffsetX2 = cos(annotationRotationRadians) * (scaleHandleRadius + height / 2)
        val edgeOffsetY2 = sin(annotationRotationRadians) * (scaleHandleRadius + height / 2)
        scaleHandleCenters[AnnotationScaleHandles.Corner.CENTER_LEFT]?.set((annotationCenterX - edgeOffsetX2).toInt(), (annotationCenterY - edgeOffsetY2).toInt())
        scaleHandleCenters[AnnotationScaleHandles.Corner.CENTER_RIGHT]?.set((annotationCenterX + edgeOffsetX2).toInt(), (annotationCenterY + edgeOffsetY2).toInt())
    }

    fun drawBoundingBox(canvas: Canvas, boundingBoxPaint: Paint) {
        if (!isRotatable) return

        val lines = computeScaleHandlePoints(selectedViews[0])

        // On the last pass i + 1 wraps to 0, closing the outline as 0-1, 1-2, 2-3, 3-0.
        for (i in lines.indices) {
            val p1 = lines[i % lines.size]
            val p2 = lines[(i + 1) % lines.size]
            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, boundingBoxPaint)
        }
    }

    /**
     * Get the unrotated bounds of the scale handles around the center of the annotation selection layout.
     */
    fun getRotationHandleBounds(out: Rect, annotationSelectionLayoutWidth: Int, annotationSelectionLayoutHeight: Int) {
        val annotationCenterX = annotationSelectionLayoutWidth / 2
        val annotationCenterY = annotationSelectionLayoutHeight / 2

        // Get the radius and relative angle of the first scaling handle
        val selectionBounds = selectionBounds
        val radiusR = sqrt(
            (selectionBounds.width() / 2.0 + scaleHandleRadius).pow(2) + (selectionBounds.height() / 2.0 + scaleHandleRadius).pow(2),
        )
        val innerAngleRad =
            atan2((selectionBounds.height() / 2.0 + scaleHandleRadius), (selectionBounds.width() / 2.0 + scaleHandleRadius))
        // Position of the top left handle relative to the center
        val rotateHandleX = (radiusR * cos(-PI + innerAngleRad)).toInt()
        val rotateHandleY = (radiusR * sin(-PI + innerAngleRad)).toInt()
        out.left = annotationCenterX + rotateHandleX
        out.top = annotationCenterY + rotateHandleY
        out.right = annotationCenterX - rotateHandleX
        out.bottom = annotationCenterY - rotateHandleY
    }

    // Falls back to the rotated bounding box if the annotation has no content size.
    private fun getContentSize(annotation: Annotation): RectF {
        return annotation.internal.getContentSize(contentSizeRect) ?: AnnotationSelectionHelper.getRotatedBoundingBox(annotation)
    }
}
