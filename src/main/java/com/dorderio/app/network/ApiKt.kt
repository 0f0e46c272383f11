@file:JvmName("ApiKt")

package com.dorderio.app.network

import com.dorderio.app.ApiUrls
import com.dorderio.app.utilities.hasNoCredentials
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Result types for which request and requestBatch pass a null typeToken. Any other T, including
 * generic ones such as List, gets a TypeToken so Gson can see its type arguments.
 */
val allowedTypes = setOf(
    String::class,
    Any::class,
    JSONObject::class,
    JSONArray::class
)

/**
 * Makes a request to the back-end.
 *
 * @param params Any [RequestBody], or `null` for none. Its presence makes `POST` the default
 * [method], `GET` otherwise.
 */
suspend inline fun <reified T: Any> Api.request(
    endpoint: String,
    params: RequestBody? = null,
    env: String = ApiUrls.apiUrl,
    doNotAppendCredentials: Boolean = env != "https://static.example/assets/" && env != ApiUrls.publicApiUrl() && env != ApiUrls.publicCdnUrl() && hasNoCredentials(),
    method: MethodType = if (params != null) MethodType.POST else MethodType.GET,
    parseErrorResponse: Boolean,
    ignore403: Boolean,
    doubleTimeouts: Boolean = false,
    grabRedirectUrl: Boolean = false,
    noinline cookies: ((Request.Builder) -> Unit)? = null,
    noinline additionalHeaders: ((Request.Builder) -> Unit)? = null,
    dispatcher: CoroutineDispatcher? = null
): ApiResult<T> {
    // Only possible because T is reified. The default doNotAppendCredentials is true only when env
    // is none of the three static or public URLs and hasNoCredentials() holds.
    val resultType = T::class
    return request(
        type = resultType,
        typeToken = when (resultType) {
            in allowedTypes -> null
            else -> typeTokenOf()
        },
        endpoint,
        params,
        env,
        doNotAppendCredentials,
        method,
        parseErrorResponse,
        ignore403,
        doubleTimeouts,
        grabRedirectUrl,
        cookies,
        additionalHeaders,
        dispatcher
    )
}

/**
 * Performs multiple calls in a single request.
 *
 * - Here [calls] is a [List] of [Triple] of the endpoint as [String], the method as [MethodType] and
 *   the parameters of the call as [Any].
 * */
suspend inline fun <reified T: Any> Api.requestBatch(
    calls: List<Triple<String, MethodType, Any>>,
    doNotAppendCredentials: Boolean = hasNoCredentials(),
    parseErrorResponse: Boolean,
    ignore403: Boolean,
    baseUrl: String = ApiUrls.baseUrl(),
    dispatcher: CoroutineDispatcher? = null
) : Pair<List<ApiResult<T>>, ApiResult<JSONArray>> {
    // Same token choice as request, but doNotAppendCredentials defaults to hasNoCredentials()
    // whatever the baseUrl.
    val resultType = T::class
    return requestBatch(
        type = resultType,
        typeToken = when (resultType) {
            in allowedTypes -> null
            else -> typeTokenOf()
        },
        calls,
        doNotAppendCredentials,
        parseErrorResponse,
        ignore403,
        baseUrl,
        dispatcher
    )
}
