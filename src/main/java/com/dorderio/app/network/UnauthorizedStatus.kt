package com.dorderio.app.network

/**
 * Whether an HTTP [status] means that the call was refused for want of valid credentials:
 * 401 Unauthorized or 403 Forbidden.
 */
fun isUnauthorizedStatus(status: Int): Boolean = status == 401 || status == 403
