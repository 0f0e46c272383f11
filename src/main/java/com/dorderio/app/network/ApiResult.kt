package com.dorderio.app.network

data class ApiResult<out T>(
    val result: T,
    val status: Int
) {
    val isUnauthorized = isUnauthorizedStatus(status)

    val isRetryable = isUnauthorized || status == 404

    /**
     * Integer division: any status from 200 to 299 counts as success.
     */
    val isSuccess = status / 100 == 2

    /** The same as [isSuccess]. */
    val success: Boolean get() = isSuccess

    /** True when no answer came (status 0). */
    val connectionError: Boolean get() = status == 0

    /** The answer: [result] under the name that some callers use. */
    val data: T get() = result

    override fun toString(): String = "Result(result=$result, status=$status)"

    /** The same as [isSuccess]. */
    val isSuccessful: Boolean get() = isSuccess
}

/** The answer as a JSON object, or null when it is none. */
val ApiResult<*>.json: org.json.JSONObject? get() = result as? org.json.JSONObject
