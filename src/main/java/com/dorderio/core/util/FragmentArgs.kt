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

/** The request code the screen was opened with, which some screens read as an index. */
val Fragment.argIndex: Int get() = arguments?.getInt("argRequestCode") ?: 0

/** The ordinal of the kind of list a screen shows (its type enum), passed as "argType"; 0 without it. */
val Fragment.argTypeIndex: Int get() = arguments?.getInt("argType") ?: 0

/** The title of a picker dialog. */
var Fragment.dialogTitle: String?
    get() = arguments?.getString("argDialogTitle")
    @JvmName("putDialogTitle")
    set(value) = args.putString("argDialogTitle", value)
