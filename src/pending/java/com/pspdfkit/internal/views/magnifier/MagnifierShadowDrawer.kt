/*
 * Prepares and draws a soft drop shadow for a rounded magnifier shape. At construction it paints a
 * translucent black rounded rectangle into an offscreen bitmap that is padded by the blur radius.
 * The first drawShadow call blurs that bitmap in place through RenderScript and then draws it
 * offset behind the given position. initRenderScript has to run before drawShadow for any blur to
 * happen, and releaseRenderScript destroys the scripts afterwards.
 */
package com.pspdfkit.internal.views.magnifier

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import com.pspdfkit.internal.utilities.dpToPxFloat

/**
 * Draws a shadow boundary for magnifiers.
 */
open class MagnifierShadowDrawer(private val view: View) {
    private val magnifierWidth: Float
    private val magnifierHeight: Float
    private val cornerRadius: Float
    private var shadowElevation = view.context.dpToPxFloat(4f)

    private lateinit var blurredBitmap: Bitmap
    private val shadowPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        // SRC_IN with black turns every painted pixel black whatever the paint color, so only the
        // alpha sets how dark the shadow is.
        colorFilter = PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
        alpha = 102 // 40% opacity
    }
    private var blurRadius: Float
    private val bounds: RectF
    private lateinit var blurRect: RectF
    private var cachedBlurredBitmap: Bitmap? = null

    private var renderScript: RenderScript? = null

    private var blurScript: ScriptIntrinsicBlur? = null

    init {
        val context = view.context
        magnifierWidth = context.dpToPxFloat(100f)
        magnifierHeight = context.dpToPxFloat(48f)
        cornerRadius = context.dpToPxFloat(38f)

        // Calculate blur radius based on a reference size.
        val referenceSize = context.dpToPxFloat(24f)
        // Both values are in pixels, so the density cancels out: 4dp / 24dp × 25 ≈ 4.17 on every
        // screen.
        blurRadius = (shadowElevation / referenceSize) * 25f
        // Store magnifier bounds.
        bounds = RectF(0f, 0f, magnifierWidth, magnifierHeight)
        createShadowBitmap()
    }

    private fun createShadowBitmap() {
        // The bitmap is padded by the truncated radius on each side so the blur has room to
        // spread. At density 2 this gives 200 + 4·2 = 208 by 96 + 8 = 104 pixels.
        val totalWidth = magnifierWidth + blurRadius.toInt() * 2
        val totalHeight = magnifierHeight + blurRadius.toInt() * 2

        blurredBitmap = Bitmap.createBitmap(totalWidth.toInt(), totalHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(blurredBitmap)

        // The shape is inset by the unrounded radius, so at density 2 it spans roughly 4.17 to
        // 204.17 horizontally.
        blurRect = RectF(
            blurRadius,
            blurRadius,
            blurRadius + magnifierWidth,
            blurRadius + magnifierHeight
        )
        canvas.drawRoundRect(blurRect, cornerRadius, cornerRadius, shadowPaint)
    }

    /** Sets up RenderScript and the blur script. */
    fun initRenderScript() {
        renderScript = RenderScript.create(view.context)
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
    }

    /** Releases the render script resources. */
    fun releaseRenderScript() {
        blurScript?.destroy()
        renderScript?.destroy()
    }

    // Blurs the bitmap in place using RenderScript.
    private fun blurBitmap(bitmap: Bitmap): Bitmap? {
        // A zero radius returns the bitmap unchanged.
        if (blurRadius == 0f) {
            // No blur needed.
            return bitmap
        }
        // Returning null here leaves the cache empty in drawShadow, so the blur is tried again on
        // every draw until initRenderScript has run.
        if (renderScript == null) {
            // RenderScript not initialized.
            return null
        }

        val inputAllocation = Allocation.createFromBitmap(renderScript, bitmap)
        // The output allocation copies the input's type, so its size and format match, and copyTo
        // can write the result back into the same bitmap.
        val outputAllocation = Allocation.createTyped(renderScript, inputAllocation.type)
        blurScript?.setRadius(blurRadius)
        blurScript?.setInput(inputAllocation)
        blurScript?.forEach(outputAllocation)
        outputAllocation.copyTo(bitmap)
        inputAllocation.destroy()
        outputAllocation.destroy()
        return bitmap
    }

    /** Draws the shadow on the provided canvas at the specified position. */
    fun drawShadow(canvas: Canvas, left: Float, top: Float) {
        if (cachedBlurredBitmap == null) {
            cachedBlurredBitmap = blurBitmap(blurredBitmap)
        }
        // blurBitmap changes blurredBitmap in place, so this draws the blurred result once
        // blurring has succeeded, and the unblurred shape before that. Shifting by the full radius
        // horizontally but only half of it vertically leaves the shadow lower than the magnifier,
        // by about 2 px at the radius above.
        canvas.drawBitmap(blurredBitmap, left - blurRadius, top - blurRadius / 2, null)
    }
}
