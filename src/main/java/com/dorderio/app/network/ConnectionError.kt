package com.dorderio.app.network

/**
 * Whether an HTTP [status] means that no answer came at all (the device is offline or the server
 * can't be reached): the network layer reports such calls with status 0.
 */
fun isConnectionError(status: Int): Boolean = status <= 0
