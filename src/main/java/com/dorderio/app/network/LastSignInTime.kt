package com.dorderio.app.network

/**
 * When the user last signed in, in epoch milliseconds; 0 before any sign-in in this run. Errors that
 * come soon after a sign-in are handled as the session still settling.
 */
@Volatile
var lastSignInTime: Long = 0L
