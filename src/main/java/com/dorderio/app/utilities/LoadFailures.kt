package com.dorderio.app.utilities

import androidx.fragment.app.Fragment

/** Tells the user that the screen's content could not be loaded. */
fun Fragment.showLoadFailure() = showError(context)

/** Whether requests go without the user's credentials: when the user has none. */
fun shouldSkipCredentials(): Boolean = hasNoCredentials()
