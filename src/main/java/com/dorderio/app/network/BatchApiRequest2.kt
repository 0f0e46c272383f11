/*
 * Sends a list of endpoint calls and returns one result per call plus an overall result. Empty
 * input returns nothing, a single call goes out as an ordinary request, and two or more calls are
 * packed into one POST to "business/batch". In that POST each call becomes a JSON entry with its
 * own URL, method, cookie, user agent, optional authorization and body. The reply array is turned
 * back into per-call results in order, with a shared counter pairing each reply entry with the
 * call at the same position.
 */
package com.dorderio.app.network

import com.dorderio.app.ServerUrls
import com.dorderio.app.utilities.appLocale
import com.dorderio.app.utilities.appName
import com.dorderio.app.utilities.appUserAgent
import com.dorderio.app.utilities.authToken
import com.dorderio.app.utilities.flavour
import com.dorderio.app.utilities.jsonArrayBody
import com.dorderio.app.utilities.jsonBody
import com.dorderio.app.utilities.jsonObject
import com.dorderio.app.utilities.mapOrSkip
import com.dorderio.app.utilities.userHash
import com.dorderio.app.utilities.userToken
import com.dorderio.core.util.jsonContentType
import com.dorderio.core.util.localeCode
import com.dorderio.core.util.methodName
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.textBody
import com.google.gson.reflect.TypeToken
import okhttp3.Credentials
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.ArrayList
import kotlin.reflect.KClass

suspend fun ApiImpl.batchApiRequest2(
    calls: List<Triple<String, MethodType, Any?>>,
    type: KClass<*>,
    typeToken: TypeToken<*>?,
    baseUrl: String,
    doNotAppendCredentials: Boolean,
    parseErrorResponse: Boolean,
    ignore403: Boolean
): Pair<List<ApiResult<Any?>>, ApiResult<Any?>> {
    if (calls.isEmpty())
        // With no calls there is nothing to send, so the list is empty and the overall status is
        // still 207.
        return emptyList<ApiResult<Any?>>() to ApiResult(null, 207)
    else if (calls.size == 1) {
        // With exactly one call, the last element is that call.
        val (endpoint, method, parameters) = calls.last()
        // A GET never carries a body, even when parameters are given; any other unknown parameter
        // type is sent as its string form.
        val body = when {
            method == MethodType.GET -> null
            parameters == null || parameters == Unit -> null
            parameters is JSONObject -> parameters.jsonBody
            parameters is JSONArray -> parameters.jsonArrayBody
            parameters is RequestBody -> parameters
            else -> parameters.toString().textBody
        }
        val apiResult = request(
            type = type,
            typeToken = typeToken,
            endpoint = endpoint,
            body = body,
            baseUrl = baseUrl,
            doNotAppendCredentials = doNotAppendCredentials,
            method = method,
            parseErrorResponse = parseErrorResponse,
            ignore403 = ignore403,
            addHeaders = if (method == MethodType.GET && parameters is JSONObject) {
                {
                    for (item in parameters.keys())
                        addHeader(item, parameters.optString(item))
                }
            } else null
        )
        // The overall status copies the call's own status only for 403 or 500 and above, so 403 or
        // 503 pass through while 404 or 200 give 207.
        return listOf(apiResult) to ApiResult(
            null,
            if (apiResult.status == HttpURLConnection.HTTP_FORBIDDEN || apiResult.status >= HttpURLConnection.HTTP_INTERNAL_ERROR)
                apiResult.status
            else
                207 // Multi-Status unless forbidden or a server error
        )
    } else {
        val json = JSONArray()

        // The credentials are read once here, so every entry in the batch carries the same values.
        val freeToken = authToken
        val freeID = userToken
        val freeHash = userHash

        // Pairs are joined as "name=value" with "; ", and a flavour is added to app_name only when
        // it is non-empty.
        val cookies = listOf(
            "mobile" to "android",
            "user_token" to freeID,
            "user_hash" to freeHash,
            "ver" to "5.4.6",
            "locale" to appLocale.localeCode,
            "app_name" to appName() + (flavour.takeIf { it.isNotEmpty() }?.let { "; flavour=$it" } ?: "")
        ).joinToString("; ") { "${it.first}=${it.second}" }

        val userAgent = appUserAgent

        // With a token, the header is Bearer for the two main API URLs and Basic for any other
        // base URL; with no token, Basic credentials are built from the user token and hash.
        val authHeader = freeToken?.let {
            when (baseUrl) {
                ServerUrls.apiUrl, ServerUrls.altApiUrl -> "Bearer $it"
                else -> "Basic $it"
            }
        } ?: Credentials.basic(freeID, freeHash)

        // The entry's id is its index, so the first call gets id 0.
        calls.forEachIndexed { index, (endpoint, method, parameters) ->
            json.put(
                jsonObject()
                    .put("id", index)
                    .put("url", baseUrl + endpoint)
                    .put("method", method.methodName)
                    .put("headers", JSONObject().apply {
                        put("Cookie", cookies)
                        put("User-Agent", userAgent)
                        if (!doNotAppendCredentials)
                            put("Authorization", authHeader)

                        // A content type is set only for a RequestBody (its own type) or JSON
                        // parameters; plain strings get none.
                        when (parameters) {
                            is RequestBody -> put("content-type", parameters.contentType())
                            is JSONObject, is JSONArray -> put("content-type", jsonContentType)
                            else -> Unit
                        }
                    }).apply {
                        // Null or Unit parameters leave out the body field entirely.
                        // A request body, such as a form, goes as its encoded content.
                        if (parameters != null && parameters != Unit)
                            // A RequestBody is written into a buffer and read back as UTF-8 text,
                            // because the batch entry needs a string body.
                            put("body", if (parameters is RequestBody) Buffer().also(parameters::writeTo).readUtf8() else parameters.toString())
                    }
            )
        }

        // Each parsed reply entry advances this counter, so entries are matched to calls by their
        // position in the reply, not by the id sent.
        var nextId = 0

        // No type token is needed for types that are parsed directly
        val batchTypeToken = if (typesWithoutTypeToken.contains(JSONArray::class)) null else object : TypeToken<JSONArray>() {}
        val apiResult = request(
            type = JSONArray::class,
            typeToken = batchTypeToken,
            endpoint = "business/batch",
            body = json.jsonArrayBody,
            baseUrl = baseUrl,
            doNotAppendCredentials = doNotAppendCredentials,
            method = MethodType.POST,
            parseErrorResponse = parseErrorResponse,
            ignore403 = ignore403
        )

        fun parseBatchResponse(json: JSONObject): ApiResult<Any?> {
            val status = json.getInt("status")
            val (endpoint, method) = calls[nextId++]

            return ApiResult(
                if (parseErrorResponse || status in 200..299)
                    json.optStringOrNull("body")?.let {
                        parseResponse(type = type, typeToken = typeToken, endpoint = baseUrl + endpoint, method = method, responseBody = it)
                    }
                else
                    null,
                status = status
            )
        }

        // When the batch result is not an array, each call gets a null result with the batch's
        // status, so the list still has one entry per call.
        return (apiResult.result as JSONArray?)?.let { array ->
            ArrayList<ApiResult<Any?>>().also { array.mapOrSkip(it, ::parseBatchResponse) }
        }?.let {
            it to apiResult
        } ?: calls.map { ApiResult<Any?>(null, apiResult.status) } to apiResult
    }
}
