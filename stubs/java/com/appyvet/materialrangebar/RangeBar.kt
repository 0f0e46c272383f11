// Stand-in for materialrangebar's RangeBar (com.appyvet.materialrangebar, not served): a bar of
// ticks from tickStart to tickEnd with a left and a right pin that the user drags. Only the members
// the app calls.
package com.appyvet.materialrangebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

class RangeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** Hears the pins move: [onTouchStarted] when a touch starts, [onTouchEnded] when it ends, [onRangeChangeListener] on each change of the range. */
    interface OnRangeBarChangeListener {
        fun onTouchStarted(rangeBar: RangeBar)
        fun onTouchEnded(rangeBar: RangeBar)
        fun onRangeChangeListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int, leftPinValue: String?, rightPinValue: String?)
    }

    private var listener: OnRangeBarChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var tickStart = 0f
        private set
    var tickEnd = 1f
        private set

    var leftIndex = 0
        private set
    var rightIndex = 1
        private set

    private val tickCount get() = (tickEnd - tickStart).roundToInt() + 1

    fun setOnRangeBarChangeListener(listener: OnRangeBarChangeListener?) {
        this.listener = listener
    }

    /** Sets the ticks, one per unit, and puts the pins at both ends. */
    fun setTickRange(start: Float, end: Float) {
        tickStart = start
        tickEnd = maxOf(end, start + 1f)
        setRangePinsByIndices(0, tickCount - 1)
    }

    fun setRangePinsByIndices(left: Int, right: Int) {
        leftIndex = left.coerceIn(0, tickCount - 1)
        rightIndex = right.coerceIn(leftIndex, tickCount - 1)
        invalidate()
        listener?.onRangeChangeListener(this, leftIndex, rightIndex, (tickStart + leftIndex).roundToInt().toString(), (tickStart + rightIndex).roundToInt().toString())
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        paint.color = Color.LTGRAY
        paint.strokeWidth = height / 8f
        canvas.drawLine(0f, y, width.toFloat(), y, paint)
        paint.color = Color.rgb(0x15, 0x65, 0xC0)
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint)
        canvas.drawCircle(xOf(leftIndex), y, height / 4f, paint)
        canvas.drawCircle(xOf(rightIndex), y, height / 4f, paint)
    }

    private fun xOf(index: Int) = if (tickCount <= 1) 0f else width * index / (tickCount - 1f)

    /** The nearer pin follows the finger. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val index = if (width == 0) 0 else (event.x / width * (tickCount - 1)).roundToInt().coerceIn(0, tickCount - 1)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> listener?.onTouchStarted(this)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onTouchEnded(this)
        }
        if (abs(index - leftIndex) <= abs(index - rightIndex)) setRangePinsByIndices(index, rightIndex)
        else setRangePinsByIndices(leftIndex, index)
        return true
    }
}
