/*
 * Passes the result to the completion unchanged, inlined into each call site.
 */
package com.dorderio.app.fragments

import com.dorderio.app.network.ApiResult
import org.json.JSONObject

internal suspend inline fun unfollowThisUserInlined2(completion: suspend (ApiResult<JSONObject?>) -> Unit, result: ApiResult<JSONObject?>) {
    completion(result)
}
