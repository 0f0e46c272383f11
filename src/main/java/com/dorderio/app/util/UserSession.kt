package com.dorderio.app.util

import android.os.Build

/** The signed-in user's session, for the Java screens. */
object UserSession {
    /** The signed-in user's id; empty when no one is signed in. */
    @JvmStatic
    fun getUserId(): String = com.dorderio.app.utilities.userId

    @JvmStatic
    fun isSignedIn(): Boolean = com.dorderio.app.utilities.isSignedIn

    /** True where toolbars cast the shadow of their elevation (Android 5 and later). */
    @JvmStatic
    fun isToolbarElevated(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
