package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.text.DynamicLayout
import android.text.Layout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation.FreeTextAnnotationIntent
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationTextResizingConfiguration
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.utils.EdgeInsets
import com.pspdfkit.utils.FreeTextAnnotationUtils.ScaleMode
import com.pspdfkit.utils.Size
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min

/**
 * Insets shrink the box on every side. Top is the larger y value here, so the top inset is
 * subtracted and the bottom inset added.
 */
internal fun FreeTextAnnotation.getContentBounds(reuseBbox: RectF?): RectF {
    val textInsets = textInsets
    val contentBounds = getBoundingBox(reuseBbox)
    return RectF(
        contentBounds.left + textInsets.left,
        contentBounds.top - textInsets.top,
        contentBounds.right - textInsets.right,
        contentBounds.bottom + textInsets.bottom
    )
}

internal fun FreeTextAnnotation.getBorderInset() = getBorderOffset(borderWidth)

/**
 * For example, a border width of 2 and text size 12 give 4 * 2 + 12 = 20.
 */
internal fun getTotalPadding(borderWidth: Float, textSize: Float) = getBorderOffset(borderWidth) * 2 + textSize

/**
 * A zero border still yields 1.5, because the scaled width is never less than 1 * 1.5. A width of
 * 2 gives 1 + 3 = 4.
 */
private fun getBorderOffset(borderWidth: Float) = borderWidth / 2 + getScaledBorderWidth(borderWidth)

// Clamps the border width to the minimum border width and scales it, so that the border
// measurements match the displayed border width.
internal fun getScaledBorderWidth(borderWidth: Float) = kotlin.math.max(borderWidth, DEFAULT_BORDER_WIDTH.toFloat()) * BORDER_WIDTH_SCALE

internal fun FreeTextAnnotation.getTextContentSize(reuseBbox: RectF?): Size {
    val boundingBox = getBoundingBox(reuseBbox)
    val textInsets = textInsets
    // Sorting makes width and height non-negative before the insets are subtracted. The result can
    // still go negative if the insets exceed the box.
    boundingBox.sort()
    val horizontalInsets = textInsets.left + textInsets.right
    val verticalInsets = textInsets.top + textInsets.bottom
    return Size(
        boundingBox.width() - horizontalInsets,
        boundingBox.height() - verticalInsets
    )
}

internal fun FreeTextAnnotation.measureTextSize(maxWidth: Float, paint: TextPaint?): Size {
    // Use the passed in TextPaint, or create one configured for this annotation.
    val textPaint: TextPaint
    if (paint != null) {
        textPaint = paint
    } else {
        textPaint = TextPaint()
        fontName?.let { fontName ->
            val fontManager = PdfFeatureRegistry.getSystemFontManager()
            val font = fontManager.getFontByName(fontName)
            if (font != null && font.defaultTypeface != null) {
                textPaint.typeface = font.defaultTypeface
            } else {
                textPaint.typeface = (fontManager.getDefaultFont().getValue() as Font).defaultTypeface
            }
        }
        textPaint.textSize = getTextSize()
        textPaint.isAntiAlias = true
    }

    val layout = createTextLayout(contents ?: "", textPaint, maxWidth.toInt())
    val isMultilineText = layout.lineCount > 1
    // Several lines take their height from the layout, so the line height multiplier applies. A
    // single line uses the font's top-to-bottom extent instead.
    val height = if (isMultilineText) {
        layout.getLineBottom(layout.lineCount - 1) - layout.getLineTop(0).toFloat()
    } else {
        val ascent = abs(textPaint.fontMetrics.top)
        ascent + textPaint.fontMetrics.bottom
    }

    // Determine width.
    var width = (layout.getLineRight(0) - layout.getLineLeft(0)).toFloat()
    // Width is the widest line, not the layout width.
    for (i in 1 until layout.lineCount) {
        width = kotlin.math.max(width, (layout.getLineRight(i) - layout.getLineLeft(i)).toFloat())
    }

    // Get the additional padding for multi-line text.
    val padding = getBorderInset() * 2f
    val additionalPadding = getMultilineExtraPadding(isMultilineText, layout.getLineBottom(0).toFloat(), textSize)
    // The extra textSize * 0.1 leaves horizontal slack. A border width of 1 gives an inset of 0.5
    // + 1.5 = 2, so 4 is added on each axis.
    return Size(width + padding + textSize * 0.1f, height + padding + additionalPadding)
}

/**
 * Returns a fixed 5 for multi-line text and 0 otherwise.
 */
internal fun getMultilineExtraPadding(
    isMultiline: Boolean,
    lineHeight: Float,
    fontSize: Float
) = if (!isMultiline) 0f else 5f

internal fun FreeTextAnnotation.createTextLayout(
    contents: CharSequence,
    textPaint: TextPaint,
    maxWidth: Int
): DynamicLayout {
    // Keeps the layout width at least 1, so zero or negative measure widths still produce a
    // layout.
    val actualTargetWidth = kotlin.math.max(1, maxWidth)
    // DynamicLayout.Builder exists only from API 28. Older versions use the constructor, which has
    // no break-strategy, hyphenation or fallback-spacing options.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        DynamicLayout.Builder.obtain(contents, textPaint, actualTargetWidth)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setTextDirection(TextDirectionHeuristics.LTR)
            .setLineSpacing(0f, getLineHeightMultiplier(this))
            .setIncludePad(false)
            .setUseLineSpacingFromFallbacks(true)
            .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
            .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
            .setJustificationMode(Layout.JUSTIFICATION_MODE_NONE)
            .setEllipsize(null)
            .build()
    } else {
        @Suppress("DEPRECATION")
        DynamicLayout(
            contents,
            textPaint,
            actualTargetWidth,
            Layout.Alignment.ALIGN_NORMAL,
            getLineHeightMultiplier(this),
            0f,
            false
        )
    }
}

/**
 * A native factor of 1.0 gives 0.86. Without a native annotation the multiplier is exactly 1, not
 * 0.86.
 */
internal fun getLineHeightMultiplier(annotation: Annotation): Float {
    val lineHeight = annotation.internal?.nativeAnnotation?.getLineHeightFactor()
    return if (lineHeight == null) {
        1f
    } else {
        lineHeight.toFloat() * DEFAULT_LINE_HEIGHT_FACTOR
    }
}

// Factor applied to the line height factor of the native annotation.
internal const val DEFAULT_LINE_HEIGHT_FACTOR = 0.86f

// Minimum border width used for border measurements.
private const val DEFAULT_BORDER_WIDTH = 1

// Scale factor applied to the clamped border width.
private const val BORDER_WIDTH_SCALE = 1.5f

internal fun FreeTextAnnotation.setCalloutRotation(rotation: Int) {
    if (intent != FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        return
    }

    // Negative multiples of 90 also pass this check.
    require(rotation % 90 == 0) { "Callout annotations can only be rotated in 90\u00b0 increments." }

    if (this.rotation == rotation) {
        return
    }

    // For example, going from 270 to 0 gives (0 - 270 + 360) % 360 = 90.
    val rotationAmount = (rotation - this.rotation + 360) % 360
    val textInsets = textInsets

    // The bounding box (filled into bbox) includes the text insets. Only the content bounds
    // are rotated, since the callout needs to recalculate both the position of the box and
    // the insets.
    val bbox = RectF()
    val contentBounds = getContentBounds(bbox)
    val rect = RectF()
    val rotationMatrix = Matrix()
    rotationMatrix.setRotate(rotationAmount.toFloat(), contentBounds.centerX(), contentBounds.centerY())
    rotationMatrix.mapRect(rect, contentBounds)

    // Sometimes a rotation can flip it, so reverse it if that's the case.
    if (rect.bottom > rect.top) {
        val temp = rect.top
        rect.top = rect.bottom
        rect.bottom = temp
    }

    val topPadding = textInsets.top
    val leftPadding = textInsets.left
    val bottomPadding = textInsets.bottom
    val rightPadding = textInsets.right

    // Since we rotate the bounding box of the content instead of the padding, the box can end up
    // being cropped. Where there is padding on a side, keep the outermost edge.
    bbox.left = if (leftPadding.toInt() == 0) rect.left else kotlin.math.min(bbox.left, rect.left)
    bbox.right = if (rightPadding.toInt() == 0) rect.right else kotlin.math.max(bbox.right, rect.right)
    bbox.top = if (topPadding.toInt() == 0) rect.top else kotlin.math.max(bbox.top, rect.top)
    bbox.bottom = if (bottomPadding.toInt() == 0) rect.bottom else kotlin.math.min(bbox.bottom, rect.bottom)

    boundingBox = bbox
    // The new insets are the distances from the new box to the rotated content, so the content
    // keeps its rotated size.
    setTextInsets(
        EdgeInsets(
            abs(bbox.top - rect.top),
            abs(rect.left - bbox.left),
            abs(rect.bottom - bbox.bottom),
            abs(bbox.right - rect.right)
        )
    )

    // Re-attaches the callout points to the rotated box and recomputes padding around the tip.
    updateCalloutLayout()
}

/**
 * Auto-resizes a free text annotation to fit its text. The scale modes are taken from the
 * annotation configuration; callout annotations always scale in both directions and get
 * their callout layout updated afterwards.
 *
 * @param annotationConfigurationRegistry The configuration registry to source the annotation configurations from.
 * @param pageSize The size of the page in PDF points.
 * @param paint An optional TextPaint to use for text measurement (must be configured with the correct typeface and text size).
 */
internal fun FreeTextAnnotation.autoResizeAnnotation(
    annotationConfigurationRegistry: AnnotationConfigurationRegistry,
    pageSize: Size,
    paint: TextPaint?
) {
    val configuration: AnnotationTextResizingConfiguration? = annotationConfigurationRegistry.get(
        getType(),
        FreeTextAnnotationConfiguration::class.java
    )
    var widthScaleMode = ScaleMode.FIXED
    var heightScaleMode = ScaleMode.FIXED

    // Callouts always scale both ways. Other annotations with no configuration stay FIXED on both
    // axes, so applyScaleModes returns without changes.
    if (getIntent() == FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        // For freetext annotations with callout intent, only apply auto-size
        // without taking into account the annotation configuration.
        widthScaleMode = ScaleMode.SCALE
        heightScaleMode = ScaleMode.SCALE
    } else if (configuration != null) {
        // Set scale mode based on configuration for all freetext annotations
        // except the ones with callout intent.
        widthScaleMode = if (configuration.isHorizontalResizingEnabled) ScaleMode.SCALE else ScaleMode.FIXED
        heightScaleMode = if (configuration.isVerticalResizingEnabled) ScaleMode.SCALE else ScaleMode.FIXED
    }
    applyScaleModes(pageSize, widthScaleMode, heightScaleMode, paint)

    // Update the callout layout for the new size.
    if (getIntent() == FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        updateCalloutLayout()
    }
}

internal fun FreeTextAnnotation.updateCalloutLayout() {
    if (callOutPoints.isEmpty()) {
        return
    }
    val callOutPoints = callOutPoints

    val bbox = getContentBounds(RectF())
    val center = PointF(bbox.centerX(), bbox.centerY())
    // Point 0 is the tip. With 3 points, point 1 is the knee and point 2 the end. With 2 points,
    // point 1 is the end.
    val is3PointCallout = callOutPoints.size == 3
    val kneePoint = if (is3PointCallout) callOutPoints[1] else null
    val endPoint = if (is3PointCallout) callOutPoints[2] else callOutPoints[1]
    val lastPoint = callOutPoints[0]

    // Determine on which side of the box (right, left, top or bottom) the callout points,
    // so the end point and knee point are attached to that side.
    val shiftX = lastPoint.x - center.x
    val shiftY = lastPoint.y - center.y
    val angle = Math.toDegrees(atan2(shiftY.toDouble(), shiftX.toDouble()))
    // Y grows upward, so angles 45..135 mean the tip lies above the center. Exactly 45 falls
    // through to the right side.
    val positiveAngle = (angle + 360) % 360

    when {
        positiveAngle > 45 && positiveAngle <= 135 -> {
            // The callout points to the top.
            endPoint.set(center.x, bbox.top)
            if (kneePoint != null) {
                // The knee sits halfway to the tip on one axis. An end at y 100 and a tip at y 140
                // give a knee at y 120.
                kneePoint.set(endPoint.x, endPoint.y - (endPoint.y - lastPoint.y) / 2)
            }
        }

        positiveAngle > 135 && positiveAngle <= 225 -> {
            // The callout points to the left.
            endPoint.set(bbox.left, center.y)
            if (kneePoint != null) {
                kneePoint.set(endPoint.x - (endPoint.x - lastPoint.x) / 2, endPoint.y)
            }
        }

        positiveAngle > 225 && positiveAngle <= 315 -> {
            // The callout points to the bottom.
            endPoint.set(center.x, bbox.bottom)
            if (kneePoint != null) {
                kneePoint.set(endPoint.x, endPoint.y - (endPoint.y - lastPoint.y) / 2)
            }
        }

        else -> {
            // The callout points to the right.
            endPoint.set(bbox.right, center.y)
            if (kneePoint != null) {
                kneePoint.set(endPoint.x - (endPoint.x - lastPoint.x) / 2, endPoint.y)
            }
        }
    }

    // Leave a bit of space around the text.
    val margin = 10f
    val borderOffset = margin + getScaledBorderWidth(borderWidth)
    // The box grows on each side only as far as needed to enclose the tip plus borderOffset. With
    // margin 10 and border width 1 (offset 11), a tip 30 left of the box gives a left padding of
    // 41.
    val leftPadding = Math.max(bbox.left - (lastPoint.x - borderOffset), 0f)
    val topPadding = Math.max((lastPoint.y + borderOffset) - bbox.top, 0f)
    val rightPadding = Math.max((lastPoint.x + borderOffset) - bbox.right, 0f)
    val bottomPadding = Math.max(bbox.bottom - (lastPoint.y - borderOffset), 0f)

    // Now finalize the callout box with the padding.
    setBoundingBox(
        RectF(
            bbox.left - leftPadding,
            bbox.top + topPadding,
            bbox.right + rightPadding,
            bbox.bottom - bottomPadding
        )
    )
    // Insets equal the growth on each side, so the content bounds stay unchanged.
    setTextInsets(EdgeInsets(topPadding, leftPadding, bottomPadding, rightPadding))
    // Writes the adjusted points back to the annotation.
    setCallOutPoints(callOutPoints)
}

/**
 * Initializes or resizes an annotation according to the passed-in scale settings.
 *
 * @param pageSize The dimensions of the page which the annotation is part of, in PDF points.
 * @param widthScaleMode What algorithm should be used to determine the width of the annotation.
 * @param heightScaleMode What algorithm should be used to determine the height of the annotation.
 * @param paint An optional TextPaint to use for text measurement (must be configured with the correct typeface and text size).
 */
internal fun FreeTextAnnotation.applyScaleModes(
    pageSize: Size,
    widthScaleMode: ScaleMode,
    heightScaleMode: ScaleMode,
    paint: TextPaint?
) {
    if (widthScaleMode == ScaleMode.FIXED && heightScaleMode == ScaleMode.FIXED) {
        // No modes to handle, nothing to resize.
        return
    }

    var newTextBoxWidth = pageSize.width
    var newTextBoxHeight = pageSize.height
    val bbox = getBoundingBox()
    val rotated = rotation == 90 || rotation == 270
    // Text is measured in the annotation's unrotated frame, so the page dimensions are swapped for
    // quarter turns.
    if (rotated) {
        val temp = newTextBoxWidth
        newTextBoxWidth = newTextBoxHeight
        newTextBoxHeight = temp
    }
    val textInsets = textInsets
    val otherSidePadding = if (rotated) textInsets.top + textInsets.bottom else textInsets.left + textInsets.right
    val totalWidthPadding = getBorderInset() * 2 + otherSidePadding

    // Determine the base width of the annotation.
    var initialAnnotationWidth: Float = if (widthScaleMode == ScaleMode.FIXED) {
        // Fixed Mode means we want to use the original width.
        bbox.width() - totalWidthPadding
    } else {
        // Otherwise we want to compute the size of the text.
        newTextBoxWidth - totalWidthPadding
    }
    val textSize = measureTextSize(initialAnnotationWidth, paint)
    // In EXPAND mode, text 80 wide in a box 120 wide keeps 120. Text 150 wide grows the box to
    // 150.
    newTextBoxWidth = widthScaleMode.scaleDimension(textSize.width, bbox.width())
    newTextBoxWidth = min(pageSize.width, newTextBoxWidth)
    newTextBoxHeight =
        heightScaleMode.scaleDimension(textSize.height, bbox.height())
    newTextBoxHeight = min(pageSize.height, newTextBoxHeight)

    if (getIntent() == FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        setBoundsWithInsets(this, newTextBoxWidth, newTextBoxHeight, bbox, pageSize)
    } else {
        setContentSizeAndFit(
            this,
            newTextBoxWidth,
            newTextBoxHeight,
            bbox,
            pageSize
        )
    }
}

private fun ScaleMode.scaleDimension(newSize: Float, originalSize: Float): Float = when (this) {
    // Keep the original size.
    ScaleMode.FIXED -> originalSize
    // Only grow, never shrink below the original size.
    ScaleMode.EXPAND -> max(newSize, abs(originalSize))
    ScaleMode.SCALE -> newSize
}

private fun setBoundsWithInsets(
    annotation: FreeTextAnnotation,
    newTextBoxWidth: Float,
    newTextBoxHeight: Float,
    annotationBounds: RectF,
    pageSize: Size
) {
    val textInsets = annotation.textInsets
    var newWidth = newTextBoxWidth
    var newHeight = newTextBoxHeight
    val rotation = annotation.rotation
    // Swaps back to page orientation before the insets are added.
    if (rotation == 90 || rotation == 270) {
        // For rotated annotations, the calculated width and height are swapped.
        val temp = newWidth
        newWidth = newHeight
        newHeight = temp
    }
    newWidth += textInsets.left + textInsets.right
    newHeight += textInsets.top + textInsets.bottom

    val boundingBox = computeBoundsWithinPage(newWidth, newHeight, annotationBounds, pageSize)
    annotation.setBoundingBox(boundingBox)
}

private fun computeBoundsWithinPage(newWidth: Float, newHeight: Float, annotationBounds: RectF, pageSize: Size): RectF {
    val boundingBox = RectF()

    // Move the annotation to the left if it was autogrown to the right outside of page.
    if (annotationBounds.left + newWidth <= pageSize.width) {
        // Text fits into page so simply update the right side while keeping all other sides the same.
        boundingBox.left = annotationBounds.left
        boundingBox.right = annotationBounds.left + newWidth
    } else {
        // Text flows over the page edge so move the annotation accordingly to the side.
        boundingBox.right = annotationBounds.right
        boundingBox.left = annotationBounds.right - newWidth
    }

    // Move the annotation up if it was autogrown below the bottom of the page.
    if (annotationBounds.top - abs(newHeight) >= 0) {
        boundingBox.top = annotationBounds.top
        boundingBox.bottom = annotationBounds.top - abs(newHeight)
    } else {
        boundingBox.top = abs(newHeight).toFloat()
        boundingBox.bottom = 0f
    }
    return boundingBox
}

/**
 * Sets the content size of the annotation and moves the resulting box so it fits into the page.
 */
private fun setContentSizeAndFit(
    annotation: FreeTextAnnotation,
    newTextBoxWidth: Float,
    newTextBoxHeight: Float,
    annotationBounds: RectF,
    pageSize: Size
) {
    // In this rect top is height and bottom is 0, matching the top-above-bottom convention.
    annotation.setContentSize(
        RectF(
            0f,
            newTextBoxHeight,
            newTextBoxWidth,
            0f
        ),
        false
    )
    annotation.adjustBoundsForRotation()

    // Actual bbox, not the one before the content size was set.
    val actualBoundingBox = annotation.getBoundingBox()
    val realBoundingBox = computeBoundsWithinPage(
        actualBoundingBox.width(),
        actualBoundingBox.height(),
        annotationBounds,
        pageSize
    )

    // If the annotation extends past the left page edge, move it right into the page.
    if (realBoundingBox.left < 0) {
        realBoundingBox.right += abs(realBoundingBox.left)
        realBoundingBox.left += abs(realBoundingBox.left)
    }
    annotation.setBoundingBox(realBoundingBox)
}
