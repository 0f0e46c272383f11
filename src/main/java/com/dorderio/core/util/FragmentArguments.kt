package com.dorderio.core.util

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/** Adds [params] to the fragment's arguments and returns the fragment. */
fun <F : Fragment> F.withArguments(vararg params: Pair<String, Any?>): F {
    args.putAll(bundleOf(*params))
    return this
}

fun <F : Fragment> F.withArgs(vararg params: Pair<String, Any?>): F = withArguments(*params)

fun <F : Fragment> F.withArgument(param: Pair<String, Any?>): F = withArguments(param)

fun <F : Fragment> F.putArgument(param: Pair<String, Any?>): F = withArguments(param)

fun <F : Fragment> F.putArgs(vararg params: Pair<String, Any?>): F = withArguments(*params)

@JvmName("putArgsIn")
fun <F : Fragment> putArgs(fragment: F, vararg params: Pair<String, Any?>): F = fragment.withArguments(*params)

/** The fragment's arguments, made when it has none. */
fun Fragment.requireArgs(): Bundle = args

fun Fragment.obtainArguments(): Bundle = args

/** The code that the screen sends its result back with. */
fun Fragment.setRequestCode(code: Int) = args.putInt("argRequestCode", code)

fun Fragment.putRequestCode(code: Int) = setRequestCode(code)

/** The id of the screen that opened this one, to which its result is sent. */
fun Fragment.setCallerId(id: Long) = args.putLong("argCallerId", id)

@JvmName("setCallbackIdOf")
fun setCallbackId(fragment: Fragment, id: Long) = fragment.args.putLong("argCallbackId", id)

/** The type of the files that a picker offers. */
var Fragment.mimeType: String?
    get() = arguments?.getString("argMimeType")
    set(value) = args.putString("argMimeType", value)

@JvmName("applyMimeType")
fun Fragment.setMimeType(type: String?) {
    mimeType = type
}

fun Fragment.putMimeType(type: String?) {
    mimeType = type
}

fun Fragment.setDialogTitle(title: String?) = args.putString("argDialogTitle", title)

/** The id of the item that the screen unlocks, and the title it shows for it. */
fun Fragment.setUnlockId(id: Long) = args.putLong("argUnlockId", id)

fun Fragment.setUnlockItemTitle(title: String?) = args.putString("argUnlockItemTitle", title)

/** The id that the screen's result events carry, so that the screen which asked can tell them apart. */
var Fragment.requestId: Int
    get() = arguments?.getInt("argRequestId") ?: 0
    set(value) = args.putInt("argRequestId", value)

/** The id of the scheduled job that the screen was opened for. */
var Fragment.scheduleId: Long
    get() = arguments?.getLong("argScheduleId") ?: 0L
    set(value) = args.putLong("argScheduleId", value)

/** The feature that the screen offers to unlock, as shown to the user. */
var Fragment.unlockFeature: String?
    get() = arguments?.getString("argUnlockFeature")
    set(value) = args.putString("argUnlockFeature", value)

/** The name of the screen, as analytics and logs give it. */
val com.dorderio.core.fragment.ScreenFragment.screenTitle: String? get() = name ?: screen?.getName()

/** The "index" argument: the position (a page, a design) that the screen was opened for; -1 when none. */
fun Fragment.indexArg(): Int = arguments?.getInt("index", -1) ?: -1
