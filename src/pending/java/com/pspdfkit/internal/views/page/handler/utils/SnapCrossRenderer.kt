package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ColorUtils2
import com.pspdfkit.internal.views.page.handler.styling.HelperLineStyle
import com.pspdfkit.preferences.PSPDFKitPreferences

/** Helper class to render a cross at the snapping location if snap-to-self is turned on. */
internal class SnapCrossRenderer(context: Context) {

    /**
     * Half the length of one cross arm, in on-screen pixels.
     */
    private val crossSize = context.resources.getDimensionPixelSize(R.dimen.pspdf__measurement_snapping_cross_size)
    private val crossPaint = Paint()
    private val crossPath = Path()
    private val helperLineStyle = HelperLineStyle(context)

    private val preferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context)

    init {
        crossPaint.color = helperLineStyle.helperLineColor
        crossPaint.strokeWidth =
            context.resources.getDimensionPixelSize(R.dimen.pspdf__shape_drawing_helpers_width).toFloat()
        crossPaint.style = Paint.Style.STROKE
    }

    val snapThreshold: Int = context.resources.getDimensionPixelSize(
        R.dimen.pspdf__measurement_snapping_threshold,
    )

    /**
     * Reads the preference on every access, so a change takes effect without recreating the
     * renderer.
     */
    val isSnapToSelfEnabled
        get() = preferences.isSnapToSelfEnabled

    private val scaleMatrix = Matrix()
    private val scaledCrossPath = Path()

    /**
     * Renders the cross into the canvas for given point.
     *
     * @param point canvas coordinates of the point on which the cross should be rendered.
     * @param zoomScale the scale factor to adjust the size of the rendered crosses.
     */
    fun drawCross(canvas: Canvas, point: PointF, zoomScale: Float) {
        if (!preferences.isSnapToSelfEnabled) {
            return
        }

        // Both paths are reused across draws and must be cleared, or earlier crosses would be
        // drawn again.
        crossPath.reset()
        scaledCrossPath.reset()

        // The arm length is divided by zoomScale here and multiplied back by the scale matrix
        // below. The cross therefore keeps a constant on-screen size while its centre moves to
        // point times zoomScale. Example: size 12 at zoom 2 gives arms of 6, which are drawn as
        // 12.
        val scaledCrossScale = (crossSize.toFloat() / zoomScale)

        crossPath.moveTo(point.x - scaledCrossScale, point.y - scaledCrossScale)
        crossPath.lineTo(point.x + scaledCrossScale, point.y + scaledCrossScale)

        crossPath.moveTo(point.x + scaledCrossScale, point.y - scaledCrossScale)
        crossPath.lineTo(point.x - scaledCrossScale, point.y + scaledCrossScale)

        // At zoom 1 the scale step would change nothing, so it is skipped.
        if (zoomScale == 1f) {
            // Draw the cross directly if no scaling is needed.
            canvas.drawPath(crossPath, crossPaint)
        } else {
            // Scale the cross path into the reusable scaled path before drawing it.
            scaleMatrix.setScale(zoomScale, zoomScale)
            ColorUtils2.transformPath(crossPath, scaledCrossPath, scaleMatrix)
            canvas.drawPath(scaledCrossPath, crossPaint)
        }
    }
}
