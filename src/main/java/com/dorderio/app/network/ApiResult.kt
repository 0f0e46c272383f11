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

    override fun toString(): String = "Result(result=$result, status=$status)"
}
