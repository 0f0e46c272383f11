/*
 * Suspend block that passes a stored ApiResult to a completion callback unchanged; the coroutine
 * scope it receives is ignored.
 */
package com.dorderio.app.fragments

import com.dorderio.app.network.ApiResult
import kotlinx.coroutines.CoroutineScope

class ScheduleDeleteForward<T>(
    private val completion: suspend (ApiResult<T>) -> Unit,
    private val result: ApiResult<T>
) : suspend (CoroutineScope) -> Unit {
    suspend fun run() {
        completion(result)
    }

    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }
}
