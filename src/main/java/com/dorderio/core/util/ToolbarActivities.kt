package com.dorderio.core.util

import android.app.Activity
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ToolbarActivity

/** The fragment's activity when it is one of the program's toolbar activities. */
val Fragment.toolbarActivity: ToolbarActivity? get() = activity as? ToolbarActivity

fun toolbarActivity(fragment: Fragment): ToolbarActivity? = fragment.toolbarActivity

val Activity.toolbarActivityOf: ToolbarActivity? get() = this as? ToolbarActivity

fun Activity.toToolbarActivity(): ToolbarActivity? = this as? ToolbarActivity
