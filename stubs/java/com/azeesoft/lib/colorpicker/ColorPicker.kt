// Stand-in for the azeesoft colour picker (not served): a hue bar, a saturation/value box and the
// scroll view they sit in. Only the members the app calls, under the names it calls them by.
@file:Suppress("DEPRECATION")
package com.azeesoft.lib.colorpicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import android.widget.SeekBar

/** A scroll view that stops scrolling while a picker inside it is dragged. */
class ColorPickerCompatScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {
    var isScrollDisabled = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = !isScrollDisabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = !isScrollDisabled && super.onTouchEvent(ev)
}

/** A seek bar of hues, 0 to 360 degrees, drawn over a bitmap of the hue spectrum. */
class HuePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SeekBar(context, attrs) {

    /** Told when the spectrum bitmap could not be made, as before the bar has a size. */
    fun interface OnBitmapGenerationFailedListener {
        fun onBitmapGenerationFailed()
    }

    private var failedListener: OnBitmapGenerationFailedListener? = null
    private var scrollView: ColorPickerCompatScrollView? = null

    init {
        max = 360
    }

    fun setBitmapGenerationFailedListener(listener: OnBitmapGenerationFailedListener?) {
        failedListener = listener
    }

    fun setColorPickerCompatScrollView(view: ColorPickerCompatScrollView?) {
        scrollView = view
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scrollView?.isScrollDisabled = event.actionMasked != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_CANCEL
        return super.onTouchEvent(event)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        b(w, h, null).execute()
    }

    /** The task that makes the spectrum bitmap of [width] x [height] and sets it as the bar's background. */
    fun b(width: Int, height: Int, onGenerated: (() -> Unit)?): AsyncTask<Void, Void, Bitmap?> = SpectrumTask(width, height, onGenerated)

    private inner class SpectrumTask(val width: Int, val height: Int, val onGenerated: (() -> Unit)?) : AsyncTask<Void, Void, Bitmap?>() {
        override fun doInBackground(vararg params: Void?): Bitmap? {
            if (width <= 0 || height <= 0) return null
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val hsv = floatArrayOf(0f, 1f, 1f)
            val colors = IntArray(7) { hsv[0] = it * 60f; Color.HSVToColor(hsv) }
            val paint = Paint().apply { shader = LinearGradient(0f, 0f, width.toFloat(), 0f, colors, null, Shader.TileMode.CLAMP) }
            Canvas(bitmap).drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            return bitmap
        }

        override fun onPostExecute(result: Bitmap?) {
            if (result == null) {
                failedListener?.onBitmapGenerationFailed()
            } else {
                background = BitmapDrawable(resources, result)
                onGenerated?.invoke()
            }
        }
    }
}

/** A box of the saturations (left to right) and values (bottom to top) of one hue; a touch picks a colour. */
class SatValPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** Told of the picked colour and its "#RRGGBB" form. */
    fun interface OnColorSelectedListener {
        fun onColorSelected(color: Int, hexVal: String)
    }

    private var listener: OnColorSelectedListener? = null
    private var scrollView: ColorPickerCompatScrollView? = null
    private var canUpdateHexVal = true
    private var hue = 0f
    private var saturation = 1f
    private var value = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pointer = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 3f }

    val color: Int get() = Color.HSVToColor(floatArrayOf(hue, saturation, value))

    fun setOnColorSelectedListener(listener: OnColorSelectedListener?) {
        this.listener = listener
    }

    fun setColorPickerCompatScrollView(view: ColorPickerCompatScrollView?) {
        scrollView = view
    }

    /** Whether the next change reports a new hex value; a change made from code may turn it off once. */
    fun setCanUpdateHexVal(canUpdate: Boolean) {
        canUpdateHexVal = canUpdate
    }

    /** Moves the pointer to [saturation] and [value] (0..1); [notify] tells the listener. */
    fun setSaturationAndValue(saturation: Float, value: Float, notify: Boolean) {
        this.saturation = saturation.coerceIn(0f, 1f)
        this.value = value.coerceIn(0f, 1f)
        invalidate()
        if (notify) report()
    }

    /** Shows the box of [hue] (degrees) and tells the listener of the colour under the pointer. */
    fun c(hue: Float) {
        this.hue = hue
        invalidate()
        report()
    }

    private fun report() {
        val picked = color
        listener?.onColorSelected(picked, String.format("#%06X", 0xFFFFFF and picked))
        canUpdateHexVal = true
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        paint.shader = LinearGradient(0f, 0f, w, 0f, Color.WHITE, Color.HSVToColor(floatArrayOf(hue, 1f, 1f)), Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, w, h, paint)
        paint.shader = LinearGradient(0f, 0f, 0f, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, w, h, paint)
        canvas.drawCircle(saturation * w, (1f - value) * h, 12f, pointer)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width == 0 || height == 0) return false
        scrollView?.isScrollDisabled = event.actionMasked != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_CANCEL
        saturation = (event.x / width).coerceIn(0f, 1f)
        value = 1f - (event.y / height).coerceIn(0f, 1f)
        invalidate()
        report()
        return true
    }
}
