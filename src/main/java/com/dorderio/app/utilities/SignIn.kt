package com.dorderio.app.utilities

/** True while a user is signed in: sign-in has kept his id. */
@get:JvmName("signedIn")
val isSignedIn: Boolean get() = userId.isNotEmpty()

fun isSignedIn(): Boolean = isSignedIn

fun isUserSignedIn(): Boolean = isSignedIn

fun isLoggedIn(): Boolean = isSignedIn

/** True while the app is used without an account: its requests then go out unauthenticated. */
fun isAnonymousUsage(): Boolean = !isSignedIn
