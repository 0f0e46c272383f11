package com.dorderio.app.network

/**
 * The answer to a back-end call: the parsed body [data], null when there was none or it could not
 * be read, and the HTTP [status], 0 when no answer came at all.
 */
data class ApiResponse<out T>(
    val data: T?,
    val status: Int
) {
    val result: T? get() = data

    val statusCode: Int get() = status

    /** No answer came: the device is offline or the server could not be reached. */
    val noConnection: Boolean get() = status == 0

    /** The HTTP status, as the callers that read the code call it. */
    val code: Int get() = status

    /** No answer came: [noConnection]. */
    val offline: Boolean get() = noConnection
}
