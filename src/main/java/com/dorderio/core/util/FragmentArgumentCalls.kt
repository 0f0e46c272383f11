package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** Adds [params] to the arguments of [fragment]; the same as [withArguments]. */
fun putArgs(fragment: Fragment, vararg params: Pair<String, Any?>): Fragment = fragment.withArguments(*params)
