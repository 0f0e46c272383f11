/*
 * Performs one HTTP call through callEndpoint, logs the call and its outcome, then turns the body
 * text into the requested type. It returns that value together with the HTTP status code.
 */
package com.dorderio.app.network

import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.debugLog
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import kotlin.reflect.KClass
import kotlin.reflect.cast

internal suspend fun ApiImpl.executeRequest(
    env: String,
    endpoint: String,
    method: MethodType,
    params: RequestBody?,
    cookies: ((String) -> List<String>)?,
    additionalHeaders: (Request.Builder.() -> Unit)?,
    doNotAppendCredentials: Boolean,
    parseErrorResponse: Boolean,
    ignore403: Boolean,
    doubleTimeouts: Boolean,
    grabRedirectUrl: Boolean,
    type: KClass<*>,
    typeToken: TypeToken<*>?
): ApiResult<Any?> {
    Analytics.logColored("$env$endpoint $method", "#26A69A")

    // callEndpoint gives back both the body text and the OkHttp response that holds the code and
    // the final request.
    val (textResponse, okHttpResponse) = callEndpoint(
        params,
        method,
        env,
        endpoint,
        cookies,
        additionalHeaders,
        doNotAppendCredentials,
        parseErrorResponse,
        ignore403,
        doubleTimeouts
    )

    okHttpResponse.apply {
        // Only unsuccessful responses add the body text to the log line.
        val additionLogs = if (isSuccessful) "" else " <${textResponse?.toLogString()}>"
        Analytics.logColored("$code $method: $env$endpoint$additionLogs", "#4CAF50")

        val responseBody = textResponse
        var result: Any? = null
        when {
            // A null or empty body leaves the result null, but the status code is still returned.
            responseBody.isNullOrEmpty() -> {
                debugLog("OkHTTP Response unsuccessful or empty: $endpoint $method")
                debugLog("status code: $code : $endpoint $method")
            }
            else -> {
                // When redirect grabbing is asked for an HttpUrl, the result is the URL of the
                // final request, not the body, and this happens only when the body is non-empty.
                if (grabRedirectUrl && type == HttpUrl::class)
                    result = type.cast(request.url)
                else {
                    result = parseResponse(
                        type = type,
                        typeToken = typeToken,
                        endpoint = env + endpoint,
                        method = method,
                        responseBody = responseBody
                    )
                }
            }
        }
        return ApiResult(result, code)
    }
}
