/*
 * Recomputes a free-text annotation's font size so its contents fit a resized bounding box, using
 * the implementer's paint for measuring. shouldScaleFontOnResize decides whether a resize gesture
 * qualifies, and scaleFontToBounds repeats its own content and size checks before setting
 * textSize.
 */
package com.pspdfkit.internal.views.annotations

import android.graphics.Paint
import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.model.BoundingBox
import com.pspdfkit.internal.utilities.TextDrawingUtils
import com.pspdfkit.internal.utilities.getLineHeightMultiplier

internal interface AnnotationFontScaler : AnnotationTransformListener {

    /**
     * The paint object used to calculate the font size.
     */
    val paintForFontScalingCalculation: Paint

    fun shouldScaleFontOnResize(annotation: Annotation, mode: EditMode, configuration: PdfConfiguration, event: MotionEvent?): Boolean {
        // A null event never equals ACTION_MOVE, so it yields false, as do empty contents or any
        // handle other than the bottom-right corner.
        return !annotation.contents.isNullOrEmpty() && event?.action == MotionEvent.ACTION_MOVE &&
            configuration.selectedAnnotationFontScalingOnResizeEnabled &&
            mode.editModeHandle.corner == AnnotationScaleHandles.Corner.BOTTOM_RIGHT
    }

    fun scaleFontToBounds(annotation: Annotation, oldBoundingBox: BoundingBox, newBoundingBox: BoundingBox) {
        val contents = annotation.contents.takeIf { !it.isNullOrEmpty() } ?: return
        if (annotation !is FreeTextAnnotation) return

        // An unchanged size leaves textSize untouched.
        if (oldBoundingBox.width == newBoundingBox.width && oldBoundingBox.height == newBoundingBox.height) {
            return
        }

        // Subtracted from both dimensions: with a multiplier of 1.2, a 100 by 50 box is searched
        // as 97.6 by 47.6.
        val lineHeightPadding: Float = annotation.getLineHeightMultiplier() * 2

        annotation.textSize =
            TextDrawingUtils.findFontSize(
                contents,
                paintForFontScalingCalculation,
                newBoundingBox.width - lineHeightPadding,
                newBoundingBox.height - lineHeightPadding,
                true,
                true,
                false,
            )
    }
}
