package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.Path
import android.graphics.RectF
import com.pspdfkit.internal.utilities.MathUtils

internal object RoundedRectPathFactory {

    /**
     * Returns [Path] repr of rounded rectangle based on given [rect] and radii [rx] and [ry].
     * The radii are clamped to half of the rectangle's width and height; [reusePath] is used when given.
     */
    @JvmStatic
    fun createRoundedRectPath(rect: RectF, rx: Float, ry: Float, reusePath: Path?): Path {
        val left        = rect.left
        val top         = rect.top
        val right       = rect.right
        val bottom      = rect.bottom
        var x           = MathUtils.clamp(rx, 0f, (right - left) / 2f)
        var y           = MathUtils.clamp(ry, 0f, (bottom - top) / 2f)
        // A reused path is not reset here. The new contour is added after whatever the path
        // already holds.
        val path        = reusePath ?: Path()
        // Only both radii being zero takes this branch. If just one is zero, the corners still get
        // curves of zero extent on one axis.
        if (x == 0f && y == 0f) {
            // No valid radii - create a simple rectangle.
            path.moveTo(left, bottom)
            path.lineTo(left, top)
            path.lineTo(right, top)
            path.lineTo(right, bottom)
            path.close()
        } else {
            // Rounded rectangle built from cubic beziers (quarter ellipses) at the corners, joined by lines.
            // 0.5522847 is the control point factor used to approximate a quarter circle with a cubic bezier.
            val ctrlRx = x * (1f - 0.5522847f)
            val ctrlRy = y * (1f - 0.5522847f)
            // Both branches start on the bottom edge and trace the left, top and right sides in
            // the same order.
            path.moveTo(left + x, bottom)
            path.cubicTo(left + ctrlRx, bottom, left, bottom - ctrlRy, left, bottom - y)
            path.lineTo(left, top + y)
            path.cubicTo(left, top + ctrlRy, left + ctrlRx, top, left + x, top)
            path.lineTo(right - x, top)
            path.cubicTo(right - ctrlRx, top, right, top + ctrlRy, right, top + y)
            path.lineTo(right, bottom - y + 0)
            path.cubicTo(right, bottom - ctrlRy, right - ctrlRx, bottom, right - x, bottom)
            path.lineTo(left + x, bottom)
            path.close()
        }
        return path
    }
}
