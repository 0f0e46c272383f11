package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** Adds [params] to the arguments of [fragment]; the same as [withArguments]. */
fun putArgs(fragment: Fragment, vararg params: Pair<String, Any?>): Fragment = fragment.withArguments(*params)

/** The key of what this screen edits ("argEditedKey"), which the dialogs that it opens get too; null for none. */
val Fragment.editedKey: String? get() = arguments?.getString("argEditedKey")

/** Hands [key] to this screen as the key of what it edits ([editedKey]). */
fun Fragment.editedKey(key: String?) = args.putString("argEditedKey", key)
