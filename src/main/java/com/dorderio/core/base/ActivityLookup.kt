package com.dorderio.core.base

import android.app.Activity
import android.content.Context
import com.dorderio.core.activity.ToolbarActivity

/** The activity of this context, unwrapping its wrappers. */
fun Context.scanForActivity(): Activity? = findActivity()

/** The program's activity behind this context, which can route to screens and support; null when there is none. */
val Context.routerNullable: ToolbarActivity? get() = findActivity() as? ToolbarActivity
