/*
 * Calls the completion with a null body, keeping only the original result's status.
 */
package com.dorderio.app.fragments

import com.dorderio.app.network.ApiResult
import org.json.JSONObject

internal suspend inline fun unfollowThisUserInlined3(completion: suspend (ApiResult<JSONObject?>) -> Unit, result: ApiResult<JSONObject?>) {
    completion(ApiResult(null, result.status))
}
