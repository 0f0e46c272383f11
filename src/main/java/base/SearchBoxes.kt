package base

import android.app.Activity
import android.view.View
import com.dorderio.core.util.hideKeyboard as hideSoftKeyboard

/** The screens that a search box serves: the program's own [com.dorderio.app.Screen]s. */
typealias ScreenType = com.dorderio.app.Screen

/** Closes the soft keyboard that this view's window shows. */
fun View.closeKeyboard() = hideSoftKeyboard()

/** Closes the soft keyboard of [activity]: that of [view]'s window, else of its focused view. */
fun hideKeyboard(activity: Activity, view: View?) = (view ?: activity.currentFocus ?: activity.window.decorView).hideSoftKeyboard()
