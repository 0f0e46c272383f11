package com.dorderio.core.util

import android.os.Bundle
import androidx.fragment.app.Fragment

/** The fragment's arguments, set to an empty bundle first when it has none, so they can be written. */
val Fragment.args: Bundle get() = arguments ?: Bundle().also { arguments = it }

@JvmName("argsOfFragment")
fun Fragment.args(): Bundle = args

fun args(fragment: Fragment): Bundle = fragment.args

val Fragment.fragmentArgs: Bundle get() = args

fun fragmentArgs(fragment: Fragment): Bundle = fragment.args

val Fragment.argsOf: Bundle get() = args

fun argsBundle(fragment: Fragment): Bundle = fragment.args

val Fragment.argumentBundle: Bundle get() = args

fun fragmentArguments(fragment: Fragment): Bundle = fragment.args

val Fragment.data: Bundle get() = args

/** The "item" string argument, the main item a screen was opened with. */
val Fragment.itemArg: String? get() = arguments?.getString("item")
