package com.dorderio.app.utilities

/** True when the user has a paid plan, from the account data the app stored; free otherwise. */
fun isPaidUser(): Boolean = isSubscribed()
