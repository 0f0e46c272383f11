package com.pspdfkit.internal.utilities

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.TransitionDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.ListView

import androidx.annotation.ColorInt
import androidx.annotation.UiThread
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.pspdfkit.R

import kotlin.math.pow

/**
 * General-purpose utilities related to view objects.
 */
@Suppress("unused")
internal object ViewUtils {
    /**
     * @return An expanded [Rect] around the given [RectF].
     */
    @JvmStatic
    fun expandRect(ctx: Context, rect: RectF): Rect {
        // The rect is rounded outwards before being grown by 10dp on every side. For example, at
        // density 2.0, RectF(1.5, 1.5, 10.2, 10.2) rounds out to (1, 1, 11, 11) and becomes (-19,
        // -19, 31, 31), so the result can go negative.
        val padding = dpToPx(ctx, 10)
        return Rect().also {
            rect.roundOut(it)
            it.left -= padding
            it.right += padding
            it.top -= padding
            it.bottom += padding
        }
    }

    /**
     * Converts given DP value to pixels.
     */
    @JvmStatic
    fun dpToPx(ctx: Context, dp: Int): Int {
        // The float result is truncated toward zero, so 3dp at density 1.5 gives 4.5 and returns
        // 4.
        return dpToPxFloat(ctx, dp.toFloat()).toInt()
    }

    /**
     * Converts given DP value to pixels.
     */
    @JvmStatic
    fun dpToPxFloat(ctx: Context, dp: Float): Float {
        return dpToPx(ctx.resources.displayMetrics, dp)
    }

    /**
     * Converts given DP value to pixels.
     */
    fun dpToPx(displayMetrics: DisplayMetrics, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
    }

    /**
     * Converts given pixel value to dp.
     */
    fun pxToDp(px: Float, ctx: Context): Float {
        // The factor is densityDpi / 160, so at 480 dpi 90px converts to 30dp.
        return px / (ctx.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * Converts given pixel value to sp.
     */
    fun pxToSp(px: Float, ctx: Context): Float {
        // scaledDensity includes the user's font scale, so the same px value gives a smaller sp
        // when the font scale is larger.
        return px / ctx.resources.displayMetrics.scaledDensity
    }

    /**
     * Converts given SP value to pixels.
     */
    @JvmStatic
    fun spToPx(context: Context, sp: Float): Int {
        // Truncated toward zero like dpToPx.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
    }

    /**
     * Attempts to find activity from the given [View].
     *
     * @throws IllegalStateException if an activity can't be found
     */
    @JvmStatic
    fun getActivityFromView(view: View): Activity {
        var context = view.context
        // Walks the wrapper chain through baseContext and stops at the first context that is not a
        // ContextWrapper, then throws.
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        throw IllegalStateException("Can't retrieve activity from view context.")
    }

    /**
     * Attempts to find a [FragmentManager] from the given view.
     *
     * @throws IllegalStateException if a [FragmentManager] can't be found.
     */
    fun getFragmentManagerFromView(view: View): FragmentManager {
        // getActivity returns null when no activity is found, so a missing activity and a
        // non-FragmentActivity both throw here.
        val activity = getActivity(view.context)
        if (activity is FragmentActivity) {
            return activity.supportFragmentManager
        }
        throw IllegalStateException("Can't retrieve fragment manager from view context.")
    }

    /**
     * Attempts to find a [FragmentManager] from the given context.
     */
    @JvmStatic
    fun getFragmentManager(context: Context): FragmentManager? {
        val activity = getActivity(context)
        if (activity is FragmentActivity) {
            return activity.supportFragmentManager
        }
        return null
    }

    /**
     * Checks if the language direction currently used is right-to-left (RTL).
     */
    @JvmStatic
    fun isRtl(context: Context?): Boolean {
        // A null context is treated as left-to-right.
        return context?.let {
            it.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        } ?: false
    }

    /**
     * Sets the [View.setLayoutDirection] of the given view to LTR.
     *
     * @param v The view.
     */
    @JvmStatic
    fun setLayoutDirectionLtr(v: View) {
        v.layoutDirection = View.LAYOUT_DIRECTION_LTR
    }

    /**
     * One-time only pre-draw listener.
     */
    @JvmStatic
    fun addOnPreDrawListenerOnce(view: View, listener: ViewTreeObserver.OnPreDrawListener) {
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed before delegating so the listener runs once even if it triggers another
                // draw pass. The delegate's return value decides whether this draw proceeds.
                view.viewTreeObserver.removeOnPreDrawListener(this)
                return listener.onPreDraw()
            }
        })
    }

    /**
     * Checks whether the event's coordinates lie within the view's bounds in its parent.
     */
    @JvmStatic
    fun isEventInsideView(view: View, e: MotionEvent): Boolean {
        val x = e.x
        val y = e.y
        // left/top/right/bottom are in parent coordinates, so the event must be too. Left and top
        // are inclusive, right and bottom exclusive.
        return x >= view.left && x < view.right && y >= view.top && y < view.bottom
    }

    /**
     * One-time only global layout listener.
     */
    @JvmStatic
    fun addOnGlobalLayoutListenerOnce(view: View, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed before delegating so the listener runs once even if it causes another
                // layout.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                listener.onGlobalLayout()
            }
        })
    }

    /**
     * Smoothly transitions the given view's background using the provided [Drawable].
     */
    @JvmStatic
    fun crossfadeBackground(backedView: View, background: Drawable, duration: Int) {
        @Suppress("DEPRECATION")
        val currentBackground = backedView.background ?: ColorDrawable(Color.TRANSPARENT)
        val crossfader = TransitionDrawable(arrayOf<Drawable>(currentBackground, background))
        crossfader.startTransition(duration)
        @Suppress("DEPRECATION")
        backedView.background = crossfader
    }

    /**
     * Creates a wrapped version of the drawable.
     */
    @JvmStatic
    fun loadWrappedDrawable(context: Context?, drawableRes: Int): Drawable? {
        // Resource id 0 returns null without touching the context. Any other id requires a
        // non-null context.
        if (drawableRes == 0) {
            return null
        }
        val drawable = AppCompatResources.getDrawable(context!!, drawableRes)
        if (drawable != null) {
            // mutate() keeps tinting from affecting other drawables that share the same resource
            // state.
            return DrawableCompat.wrap(drawable.mutate())
        }
        return null
    }

    @JvmStatic
    fun loadTintedDrawable(context: Context?, drawableRes: Int, color: Int): Drawable? {
        if (drawableRes == 0) {
            return null
        }
        AppCompatResources.getDrawable(context!!, drawableRes)?.let {
            // mutate() keeps the tint from leaking into other users of the same resource.
            return tintDrawable(it.mutate(), color)
        }
        return null
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        // Callers must use the returned wrapper, since the tint is set on it rather than on the
        // argument.
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrappedDrawable, color)
        return wrappedDrawable
    }

    /**
     * Returns a [GradientDrawable] with the given orientation, fading from a translucent grey
     * to transparent.
     */
    @JvmStatic
    fun createGradient(orientation: GradientDrawable.Orientation?): GradientDrawable {
        // The start colour is grey at alpha 70 of 255.
        return GradientDrawable(
            orientation,
            intArrayOf(
                Color.argb(70, 80, 80, 80),
                Color.TRANSPARENT
            )
        )
    }

    /**
     * Creates a view background with rounded corners and a specific color.
     */
    @JvmStatic
    fun setRoundedBackground(view: View, @ColorInt color: Int, cornerRadii: FloatArray) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        // GradientDrawable expects at least 8 values here, as x/y radius pairs for the four
        // corners.
        drawable.cornerRadii = cornerRadii
        drawable.setColor(color)

        @Suppress("DEPRECATION")
        view.background = drawable
    }

    /**
     * Creates a dialog background with rounded corners and a specific color.
     */
    @JvmStatic
    fun setDialogBackground(
        dialog: Dialog,
        @ColorInt backgroundColor: Int,
        cornerRadius: Float
    ) {
        // Does nothing when the dialog has no window.
        if (dialog.window == null) {
            return
        }
        val padding = dialog.context.resources.getDimensionPixelOffset(
            R.dimen.pspdf__alert_dialog_inset
        )
        val roundedBgDrawable = GradientDrawable().apply {
            setColor(backgroundColor)
            this.shape = GradientDrawable.RECTANGLE
            this.cornerRadius = cornerRadius
        }
        // The same inset on all four sides keeps the rounded shape inside the window bounds.
        dialog.window!!.setBackgroundDrawable(
            InsetDrawable(roundedBgDrawable, padding, padding, padding, padding)
        )
    }

    /**
     * Wraps the current background in a [DrawableCompat] and tints it.
     *
     * @param view The [View] whose background is to be tinted.
     * @param tint The color to be tinted with.
     */
    @JvmStatic
    fun tintBackground(view: View, @ColorInt tint: Int) {
        // The view must already have a background, because tintDrawable takes a non-null drawable.
        @Suppress("DEPRECATION")
        val background = view.background
        @Suppress("DEPRECATION")
        view.background = tintDrawable(background, tint)
    }

    @JvmStatic
    fun tintDrawableWithMode(drawable: Drawable, color: Int, mode: PorterDuff.Mode?): Drawable {
        var drawable = drawable
        drawable = tintDrawable(drawable, color)
        DrawableCompat.setTintMode(drawable, mode)
        return drawable
    }

    /**
     * Checks if an action was beyond touch slop.
     *
     * @param c The context used to retrieve the touch slop.
     * @param x1 The X value of the first point.
     * @param y1 The Y value of the first point.
     * @param x2 The X value of the second point.
     * @param y2 The Y value of the second point.
     *
     * @return True if the distance between the two points is larger than the touch slop.
     */
    @JvmStatic
    fun isBeyondTouchSlop(c: Context, x1: Int, y1: Int, x2: Int, y2: Int): Boolean {
        // The test is a strict comparison of Euclidean distance with the scaled slop. For example,
        // (0,0) to (3,4) is 5px, which counts only when the slop is below 5.
        return Math.sqrt(
            (y2 - y1).toDouble().pow(2.0) + (x2 - x1).toDouble().pow(2.0)
        ) > ViewConfiguration.get(c).scaledTouchSlop
    }

    /**
     * Adds a footer view to the given list view and handles compatibility for selectable views.
     *
     * @param listView The list view to add the footer to.
     * @param footerView The footer view.
     * @param isSelectable Whether or not the footer should be selectable.
     */
    @JvmStatic
    fun addFooterViewCompat(listView: ListView, footerView: View, isSelectable: Boolean) {
        if (!isSelectable) {
            // A non-selectable footer is preceded by an empty, full-width, selectable spacer footer.
            val padding = View(listView.context)
            padding.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0)
            listView.addFooterView(padding, null, true)
        }

        // Added after the spacer, so the footer sits below it.
        listView.addFooterView(footerView, null, isSelectable)
    }

    /**
     * Dispatches a touch event to a given view with x/y offset by the view's current
     * position so that the event is sent to the view's coordinate origin.
     *
     * This method can only be called on the main Android thread.
     *
     * @param view the view to send a co-ordinate offset event to.
     * @param ev   the event that's being dispatched.
     * @return true if the view consumed the event, false otherwise or if the view has no parent.
     */
    @JvmStatic
    @UiThread
    fun dispatchTouchEventWithOffset(view: View, ev: MotionEvent): Boolean {
        return if (view.parent != null) {
            val actionMasked = ev.actionMasked
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                // Start of a new event, prevent parent views from stealing it.
                view.parent.requestDisallowInterceptTouchEvent(true)
            }
            // Shifts the event into the view's own coordinates. With view.left = 100, x = 150
            // becomes 50.
            val offsetX = -view.left.toFloat()
            val offsetY = -view.top.toFloat()
            ev.offsetLocation(offsetX, offsetY)
            val result = view.dispatchTouchEvent(ev)
            // Restores the caller's coordinates so the event can be dispatched further unchanged.
            ev.offsetLocation(-offsetX, -offsetY)
            result
        } else {
            false
        }
    }

    /**
     * Attempts to find activity from the given [Context].
     */
    @JvmStatic
    fun getActivity(context: Context): Activity? {
        var mutableContext: Context? = context
        // Same unwrapping as getActivityFromView, but returns null instead of throwing.
        while (mutableContext is ContextWrapper) {
            if (mutableContext is Activity) {
                return mutableContext
            }
            mutableContext = mutableContext.baseContext
        }
        return null
    }

    /**
     * @return The default [ValueAnimator] duration for the running platform.
     */
    @JvmStatic
    @SuppressLint("Recycle")
    fun getDefaultAnimatorDuration(): Long {
        // A new, never-started animator reports the platform default duration.
        return ValueAnimator().duration
    }
}
