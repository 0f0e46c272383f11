package com.dorderio.core.base

import com.dorderio.core.util.eatAllToasts

/** Clears what the app shows over its screens before a new step: the toasts still shown. */
fun resetUi() = appContext.eatAllToasts(null)
