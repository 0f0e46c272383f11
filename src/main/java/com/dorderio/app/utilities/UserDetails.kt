package com.dorderio.app.utilities

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Cache
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the account details [details] (field to value; a field that comes more than once takes
 * each value) to the back-end ("user/details") and, once it took them, adds them to
 * [Cache.userDetails] and calls [onSuccess]. [onResponse] sees every answer first; on failure
 * [failure] or [onError] is called, and an error message is shown unless one of them answers
 * true (handled).
 */
fun FragmentActivity.updateUserDetails(
    vararg details: Pair<String, Any?>,
    onResponse: ((ApiResult<JSONObject>) -> Boolean)? = null,
    failure: ((ApiResult<JSONObject>) -> Boolean)? = null,
    onError: ((ApiResult<JSONObject>) -> Boolean)? = null,
    onSuccess: (() -> Unit)? = null
) {
    val values = LinkedHashMap<String, MutableList<String>>()
    for ((field, value) in details)
        values.getOrPut(field) { ArrayList() }.add(value?.toString().orEmpty())

    val body = JSONObject().put("details", JSONObject().apply {
        for ((field, list) in values) put(field, JSONArray(list))
    })

    FirestarterK(lifecycleScope, "user/details", body.toRequestBody(), methodType = MethodType.PATCH) { result ->
        val handled = onResponse?.invoke(result) == true
        if (result.isSuccess) {
            Cache.userDetails = (Cache.userDetails.orEmpty() + values).toMap()
            onSuccess?.invoke()
        } else {
            val errorHandled = (failure?.invoke(result) == true) or (onError?.invoke(result) == true)
            if (!handled && !errorHandled)
                showError(this)
        }
    }
}

/**
 * Saves the user's placeholder texts [placeholders] (name to text: "company_name", "slogan_short",
 * ...) that his designs fill in, on the back-end ("user/placeholders"), then calls [onSuccess].
 * On failure [onError] is called, and an error message is shown unless it answers true (handled).
 */
fun FragmentActivity.updateUserPlaceholders(
    vararg placeholders: Pair<String, String?>,
    onError: ((ApiResult<JSONObject>) -> Boolean)? = null,
    onSuccess: (() -> Unit)? = null
) {
    val body = JSONObject().put("placeholders", JSONObject().apply {
        for ((name, text) in placeholders) put(name, text.orEmpty())
    })

    FirestarterK(lifecycleScope, "user/placeholders", body.toRequestBody(), methodType = MethodType.PUT) { result ->
        if (result.isSuccess)
            onSuccess?.invoke()
        else if (onError?.invoke(result) != true)
            showError(this)
    }
}

/**
 * Saves [data] in the user's profile on the back-end ("user/profile"); [callback] gets the answer,
 * and an error message is shown when the save failed and [callback] didn't handle it (true).
 */
fun FragmentActivity.updateUserProfile(data: JSONObject, callback: (ApiResponse<*>) -> Boolean) {
    FirestarterK(this, "user/profile", data.toRequestBody(), null, true, MethodType.PATCH) { response ->
        if (!callback(response) && response.status / 100 != 2) showError(this)
    }
}
