/*
 * Wraps iToast and iToastRes in extension and top-level forms for contexts, fragments, plain text
 * and string resources. Fragment forms show the toast through the fragment's activity, so a
 * detached fragment passes null. toastLong alone builds its toast directly: always long, and on
 * the main thread.
 */
package com.dorderio.core.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.core.base.string

/** Shows [msg] in a toast, long or short as [iToast] judges by its length. */
fun Context.toast(msg: CharSequence) = iToast(this, msg.toString())

fun Context.toast(@StringRes res: Int) = iToastRes(this, res)

fun Fragment.toast(msg: CharSequence) = iToast(activity, msg.toString())

fun Fragment.toast(@StringRes res: Int) = iToastRes(activity, res)

/**
 * The extension toast(Context, CharSequence) compiles to this same JVM signature, so JvmName gives
 * each top-level overload a distinct name.
 */
@JvmName("toastText")
fun toast(context: Context?, msg: CharSequence?) = iToast(context, msg?.toString())

@JvmName("toastRes")
fun toast(context: Context?, @StringRes res: Int) = iToastRes(context, res)

@JvmName("toastFragmentText")
fun toast(fragment: Fragment?, msg: CharSequence?) = iToast(fragment?.activity, msg?.toString())

@JvmName("toastFragmentRes")
fun toast(fragment: Fragment?, @StringRes res: Int) = iToastRes(fragment?.activity, res)

fun Fragment.toastText(msg: CharSequence?) = iToast(activity, msg?.toString())

fun Fragment.toastFragment(@StringRes res: Int) = iToastFragmentRes(res)

fun Fragment.showToast(msg: CharSequence?) = iToast(activity, msg?.toString())

fun Context.toastResource(@StringRes res: Int) = iToastRes(this, res)

@JvmName("toastResourceOf")
fun toastResource(fragment: Fragment?, @StringRes res: Int) = iToastRes(fragment?.activity, res)

fun Fragment.toastMessage(msg: CharSequence?) = iToast(activity, msg?.toString())

@JvmName("toastMessageOf")
fun toastMessage(fragment: Fragment?, msg: CharSequence?) = iToast(fragment?.activity, msg?.toString())

/** Shows the string [res] in a long toast, whatever its length. */
fun Fragment.toastLong(@StringRes res: Int) {
    // A detached fragment shows nothing.
    val context = activity ?: return
    uiThread {
        // This is checked when the block runs, which may be after a post, so a toast is skipped
        // once the activity is finishing.
        if (!context.isFinishing)
            SafeToast.makeText(context, Toast.LENGTH_LONG, string(res)).show()
    }
}
