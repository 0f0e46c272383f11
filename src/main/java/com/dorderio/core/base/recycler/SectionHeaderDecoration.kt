/*
 * Draws a bold section title above the first item of each section and makes room for it.
 * getItemOffsets pushes such items down by one line of text plus spacing above and below, and
 * onDraw writes the title into that gap. Both go through titleAt, so the offsets and the drawing
 * agree. The paint is made once, from the first view seen, and reused after that.
 */
package com.dorderio.core.base.recycler

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.base.foregroundColor

/**
 * Writes the section title of [recycler] above each item that starts a section: an item whose title
 * differs from the one before it. [textSize] is in sp, [spacing] in pixels around the title.
 */
class SectionHeaderDecoration(
    private val recycler: Recycler<*>,
    private val textSize: Float,
    private val spacing: Float
) : RecyclerView.ItemDecoration() {
    private var paint: Paint? = null

    private fun paintFor(view: View): Paint = paint ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this@SectionHeaderDecoration.textSize, view.resources.displayMetrics)
        color = view.context.foregroundColor()
        isFakeBoldText = true
    }.also { paint = it }

    private fun titleAt(position: Int): String? {
        if (position == RecyclerView.NO_POSITION || position >= recycler.items.size) return null
        val title = recycler.sectionTitle(position) ?: return null
        // Example: titles A, A, B give a header at 0 and at 2 only.
        return title.takeIf { position == 0 || recycler.sectionTitle(position - 1) != it }
    }

    private fun headerHeight(view: View): Float {
        val metrics = paintFor(view).fontMetrics
        // With ascent -20, descent 5 and spacing 8 this is 41 pixels.
        return metrics.descent - metrics.ascent + 2 * spacing
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (titleAt(parent.getChildAdapterPosition(view)) != null)
            outRect.top = headerHeight(view).toInt()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val title = titleAt(parent.getChildAdapterPosition(child)) ?: continue
            val textPaint = paintFor(child)
            // The baseline sits spacing plus descent above the child's top, inside the gap that
            // getItemOffsets reserved.
            val baseline = child.top - spacing - textPaint.fontMetrics.descent
            c.drawText(title, child.left.toFloat() + spacing, baseline, textPaint)
        }
    }
}
