/*
 * Suspend block that reports a stored result's outcome to a completion callback; the coroutine
 * scope it receives is ignored.
 */
package com.dorderio.app.fragments

import com.dorderio.app.network.ApiResult
import kotlinx.coroutines.CoroutineScope

class ScheduleDeleteStatusForward<T>(
    private val completion: suspend (ApiResult<T?>) -> Unit,
    private val result: ApiResult<T?>
) : suspend (CoroutineScope) -> Unit {
    // Forwards only the status, without the result's data
    suspend fun run() {
        // A new ApiResult is built, so the callback never gets the stored one.
        completion(ApiResult(null, result.status))
    }

    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }
}
