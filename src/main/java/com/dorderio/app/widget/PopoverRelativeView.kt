package com.dorderio.app.widget

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.solrelix.dorderio.R

/**
 * A popover that points at a view: a panel with a pager of options ([R.id.vpPager]) and its page
 * indicator ([R.id.ciIndicator]), shown inside a parent next to the view until it is hidden.
 */
class PopoverRelativeView(context: Context) : RelativeLayout(context) {

    private val contentSize = Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    init {
        LayoutInflater.from(context).inflate(R.layout.popover_relative_view, this, true)
        isClickable = true
    }

    /** The size of the panel, in pixels. */
    fun setContentSizeForViewInPopover(size: Point) {
        contentSize.set(size.x, size.y)
    }

    /**
     * Shows the panel in [parent] beside [anchor] (in window coordinates). [direction] is where its
     * arrow points: 1 up (the panel below the anchor), 2 down (above it), 4 left (to its right),
     * 8 right (to its left); the panel stays within the parent.
     */
    fun show(parent: ViewGroup, anchor: Rect, direction: Int) {
        val origin = IntArray(2).also { parent.getLocationInWindow(it) }
        val frame = Rect(anchor).apply { offset(-origin[0], -origin[1]) }
        val width = contentSize.x.coerceAtLeast(0)
        val height = contentSize.y.coerceAtLeast(0)
        var x = when {
            direction and 4 != 0 -> frame.right
            direction and 8 != 0 -> frame.left - width
            else -> frame.centerX() - width / 2
        }
        var y = when {
            direction and 1 != 0 -> frame.bottom
            direction and 2 != 0 -> frame.top - height
            else -> frame.centerY() - height / 2
        }
        if (parent.width > 0) x = x.coerceIn(0, (parent.width - width).coerceAtLeast(0))
        if (parent.height > 0) y = y.coerceIn(0, (parent.height - height).coerceAtLeast(0))
        translationX = x.toFloat()
        translationY = y.toFloat()
        parent.addView(this, ViewGroup.LayoutParams(contentSize.x, contentSize.y))
    }

    /** Takes the panel away, fading it out when [animated]. */
    fun hide(animated: Boolean) {
        val parent = parent as? ViewGroup ?: return
        if (animated) animate().alpha(0f).setDuration(150L).withEndAction { parent.removeView(this) }
        else parent.removeView(this)
    }

    fun dismiss() = hide(true)

    companion object {
        /** The frame of [view] in its window, which [show] points the panel at. */
        fun anchorOf(view: View): Rect {
            val location = IntArray(2).also { view.getLocationInWindow(it) }
            return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
    }
}
