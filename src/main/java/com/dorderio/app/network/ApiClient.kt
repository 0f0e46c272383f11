package com.dorderio.app.network

import com.dorderio.app.ApiUrls
import com.dorderio.app.utilities.hasNoCredentials
import com.google.gson.reflect.TypeToken
import kotlin.reflect.KClass
import okhttp3.RequestBody

/** The repositories' client of the back-end: their calls go through [api] and are answered as a [Response]. */
class ApiClient(val api: Api) {
    /** The answer of a call: its parsed [body] (null when none came or it could not be read) and its HTTP [code]. */
    class Response<out T>(val body: T, val code: Int)

    /** A call of [endpoint] on [baseUrl] (a POST of [params] when given), its answer parsed as [T]. */
    suspend inline fun <reified T> request(
        endpoint: String,
        params: RequestBody? = null,
        baseUrl: String = ApiUrls.baseUrl,
        method: MethodType = if (params != null) MethodType.POST else MethodType.GET
    ): Response<T> {
        val token = typeTokenOf<T>()
        @Suppress("UNCHECKED_CAST")
        val type = token.rawType.kotlin as KClass<Any>
        @Suppress("UNCHECKED_CAST")
        val result = api.request(type, if (type in allowedTypes) null else token as TypeToken<Any>, endpoint, params, baseUrl,
            hasNoCredentials(), method, false, false, false, false, null, null, null)
        @Suppress("UNCHECKED_CAST")
        return Response(result.result as T, result.status)
    }
}

/** The text of an answer's body for a log line. */
val Any?.stringify: String get() = toString()
