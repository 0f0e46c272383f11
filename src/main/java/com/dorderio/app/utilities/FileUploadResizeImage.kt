package com.dorderio.app.utilities

import com.dorderio.app.network.ApiResult

/**
 * Forwards the result as is, data included, unlike resizeImageStatusOnly.
 */
internal suspend fun resizeImageResult(
  completion: suspend (result: ApiResult<Any?>) -> Unit,
  result: ApiResult<Any?>
) {
  completion(result)
}

/** Passes on only the status of [result], without its data. */
internal suspend fun resizeImageStatusOnly(
  completion: suspend (result: ApiResult<Any?>) -> Unit,
  result: ApiResult<Any?>
) {
  completion(ApiResult<Any?>(null, result.status))
}
