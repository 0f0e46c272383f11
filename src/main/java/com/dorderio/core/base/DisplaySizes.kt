package com.dorderio.core.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import androidx.annotation.BoolRes
import androidx.annotation.DimenRes
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import kotlin.math.roundToInt

/** The size and density of the program's display. */
val displayMetrics: DisplayMetrics get() = appContext.resources.displayMetrics

fun displayMetrics(): DisplayMetrics = displayMetrics

/** The display's width and height in dp. */
val displaySize: Point
    get() = displayMetrics.let { Point((it.widthPixels / it.density).roundToInt(), (it.heightPixels / it.density).roundToInt()) }

fun dpToPxInt(dp: Int): Int = dp(dp)

val Int.dpPx: Int get() = dp(this)

val Float.dpPx: Float get() = this * Resources.getSystem().displayMetrics.density

val Float.dpToPxFloat: Float get() = dpPx

/** This many dp in pixels. */
fun Float.dpToPx(): Float = dpPx

val Int.dpToPx: Int get() = dp(this)

val Float.dpToPx: Float get() = dpPx

fun dimensionPixelSize(@DimenRes res: Int): Int = appContext.resources.getDimensionPixelSize(res)

fun dimenPx(@DimenRes res: Int): Int = dimensionPixelSize(res)

fun dimensionPx(@DimenRes res: Int): Int = dimensionPixelSize(res)

fun boolResource(@BoolRes res: Int): Boolean = appContext.resources.getBoolean(res)

val appResources: Resources? get() = appContext.resources

/** The resource id of [name] of [type] in the program, or 0 when there is none. */
fun getResourceId(name: String, type: String): Int = resourceId(name, type)

fun getIdentifier(name: String, type: String): Int = resourceId(name, type)

/** The activity that [context] wraps, or null. */
fun activityContext(context: Context): Activity? = context.findActivity()

val isRightToLeft: Boolean get() = isRtl()

@JvmName("checkRightToLeft")
fun isRightToLeft(): Boolean = isRtl()

/** At least 600dp wide as it stands now. */
fun Activity.isWideScreen(): Boolean = resources.configuration.screenWidthDp >= 600

/** A tablet of 720dp or more on its short side. */
fun isLargeTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 720

/** A device that Android counts as short of memory; true without an activity to ask. */
fun isLowEnd(activity: Activity?): Boolean =
    (activity?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice ?: true

/** Notifications in the style of Android 7 and later, with the app name in the header. */
fun isNewNotificationStyle(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

/** Whether the window shows a navigation bar now. */
fun Activity.hasNavigationBar(): Boolean =
    ViewCompat.getRootWindowInsets(window.decorView)?.isVisible(WindowInsetsCompat.Type.navigationBars()) == true
