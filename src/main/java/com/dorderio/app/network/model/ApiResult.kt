package com.dorderio.app.network.model

/**
 * The outcome of a back-end call: the parsed [Success.value], or a [Failure] with the HTTP status
 * (0 when no answer came) and the error's message.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val value: T) : ApiResult<T>()

    data class Failure(val status: Int, val message: String? = null) : ApiResult<Nothing>()
}
