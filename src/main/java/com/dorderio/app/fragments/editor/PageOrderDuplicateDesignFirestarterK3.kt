package com.dorderio.app.fragments.editor

import com.dorderio.app.network.ApiResult

/**
 * Fallback for when the first completion call threw while reading the body.
 */
internal suspend fun <T> duplicateDesignFirestarterK3(completion: suspend (ApiResult<T?>) -> Unit, result: ApiResult<T?>) {
    // Hand back an empty result that keeps the original status
    completion(ApiResult(null, result.status))
}
