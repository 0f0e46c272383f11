package com.dorderio.app.utilities

/** True while a user is signed in: sign-in has kept his id. */
@get:JvmName("signedIn")
val isSignedIn: Boolean get() = userId.isNotEmpty()

fun isSignedIn(): Boolean = isSignedIn

fun isUserSignedIn(): Boolean = isSignedIn

fun isLoggedIn(): Boolean = isSignedIn

/** True while the app is used without an account: its requests then go out unauthenticated. */
fun isAnonymousUsage(): Boolean = !isSignedIn

/** Forgets the cookies that the web pages set (the back-end's session among them); [flush] writes that to disk at once. */
fun clearCookies(flush: Boolean) {
    val cookies = android.webkit.CookieManager.getInstance()
    cookies.removeAllCookies(null)
    if (flush) cookies.flush()
}
