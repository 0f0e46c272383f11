package com.dorderio.core.base

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowInsets
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import com.dorderio.core.util.L
import com.dorderio.core.util.hideKeyboard
import java.util.Locale

/** The application context, set by [ToolbarActivity] and the application at start. */
lateinit var appContext: Context

private val handler = Handler(Looper.getMainLooper())

/** Walks the wrappers of this context down to its activity, if any. */
fun Context.findActivity(): Activity? {
    var c: Context? = this
    while (c != null) {
        if (c is Activity) return c
        c = (c as? ContextWrapper)?.baseContext
    }
    return null
}

val Context.activity: Activity? get() = findActivity()

fun dp(value: Int) = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

val Int.dp get() = dp(this)

/** [this] density-independent pixels, in pixels. */
val Float.dp: Float get() = this * android.content.res.Resources.getSystem().displayMetrics.density

fun dpToPx(value: Int) = dp(value)

/** [value] dp in pixels, unrounded. */
fun dpToPx(value: Float) = value * Resources.getSystem().displayMetrics.density

fun toPx(value: Int) = value * Resources.getSystem().displayMetrics.density

fun screenWidth(activity: Activity?) = (activity?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

fun widthOf(context: Context?) = (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

fun string(resId: Int): String = appContext.getString(resId)

fun isRtl() = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL

/** Resource id of [name] of the given type in the program's package, or 0 when there is none. */
fun resourceId(name: String, type: String) = appContext.resources.getIdentifier(name, type, appContext.packageName)

/** The id of the resource of [type] that this string names; 0 when none. */
@JvmName("resourceIdOf")
fun String.resourceId(type: String) = resourceId(this, type)

/** Runs [block] on the main thread after [delayMillis]; a failure is logged, not thrown. */
fun runDelayed(delayMillis: Long = 0L, block: () -> Unit) {
    handler.postDelayed({
        try {
            block()
        } catch (e: Exception) {
            L.log(Log.ERROR, e)
        }
    }, delayMillis)
}

fun delayed(delayMillis: Long, block: () -> Unit) = runDelayed(delayMillis, block)

fun runOnUi(delayMillis: Long, block: () -> Unit) = runDelayed(delayMillis, block)

/** Passes each inset dispatch to [block], with this view as receiver, and keeps the insets going to children. */
fun View.setOnApplyWindowInsets(block: View.(WindowInsets) -> Unit) {
    setOnApplyWindowInsetsListener { v, insets ->
        v.block(insets)
        insets
    }
    requestApplyInsets()
}

/** A payload for partial item updates, keyed by [key]. */
fun environmentValue(key: Int): Any = key

object ColorHelper {
    fun isRtl() = com.dorderio.core.base.isRtl()

    fun formatString(resId: Int, vararg args: Any?): String = com.dorderio.core.base.formatString(resId, *args)

    fun string(resId: Int): String = com.dorderio.core.base.string(resId)

    fun integer(resId: Int): Int = appContext.resources.getInteger(resId)

    /** Hides the soft keyboard from [view], else from the activity's focused view or its window. */
    fun hideKeyboard(activity: Activity, view: View?) {
        (view ?: activity.currentFocus ?: activity.window.decorView).hideKeyboard()
    }

    /** The colour [resId] of [context]'s theme. */
    fun getColor(resId: Int, context: android.content.Context): Int = androidx.core.content.ContextCompat.getColor(context, resId)

    /** [color] as "#rrggbb". */
    fun toHexColor(color: Int): String = String.format("#%06x", color and 0xffffff)

    /** The activity that [context] belongs to, if any. */
    fun activityOf(context: Context?): Activity? = context?.findActivity()

    /** The id of the resource [name] of [type] ("string"); 0 when there is none. */
    fun identifier(name: String, type: String): Int = resourceId(name, type)

    /** The string [resId] with [args] put in its placeholders. */
    fun getString(resId: Int, vararg args: Any?): String = formatString(resId, *args)

    /** The string [resId]. */
    fun resolveString(resId: Int): String = string(resId)

    /** The plural string [resId] for [count], with [count] put in its placeholder. */
    fun getPluralString(resId: Int, count: Int): String = appContext.resources.getQuantityString(resId, count, count)

    /** The text of a rating of [rating] points. */
    fun ratingLabel(rating: Int): String = formatInteger(rating)

    /** [value] dp in pixels. */
    fun dp(value: Int): Int = com.dorderio.core.base.dp(value)

    /** The brand color of [context]'s theme, its primary color; null when the theme has none. */
    fun themeColor(context: Context): Int? = colorPrimary(context).takeIf { it != 0 }
}

/** How many of the app's activities are running. */
fun environmentCount(): Int = com.dorderio.app.utilities.runningActivityCount

/** The program's application id, its package name. */
val applicationId: String get() = appContext.packageName
