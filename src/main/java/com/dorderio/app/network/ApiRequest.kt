package com.dorderio.app.network

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * A call of [path] on the main API, sent on the calling thread by [execute]; a [body] makes it a
 * POST. The [context] is the caller's.
 */
class ApiRequest @JvmOverloads constructor(
    @Suppress("UNUSED_PARAMETER") context: Context?,
    private val path: String,
    private val body: RequestBody? = null
) {
    /** When set, the answer is read as text alone: the callback's responseJson stays null. */
    @JvmField
    var plainTextResponse = false

    /**
     * Sends the request and waits for the answer, hands it to [callback] and returns what the
     * callback's parseResponse returns (null without a callback).
     */
    fun execute(callback: ApiRequestCallback?): Any? {
        val (text, _) = FirestarterK.execute(
            String::class, null, ApiUrls.baseUrl, path,
            if (body != null) MethodType.POST else MethodType.GET, body,
            doNotAppendCredentials = false, parseErrorResponse = true, doubleTimeouts = false
        )
        callback ?: return null
        callback.responseString = text
        callback.responseJson = if (plainTextResponse || text == null) null
        else runCatching { JSONObject(text) }.getOrNull()
        return callback.parseResponse()
    }

    /** A request that names its whole address when sent ([execute] with a URL). */
    constructor() : this(null, "")

    private var resultCallback: ApiCallback? = null

    /** Where [execute] with a URL hands its answer. */
    fun setCallback(callback: ApiCallback?) {
        resultCallback = callback
    }

    /**
     * Calls [url] in the background with [method] ("get", else a POST of nothing) and hands the
     * answer's text (null when none came) with [requestCode] to the callback on the UI thread. The
     * app server's address is taken from the settings ([ApiUrls.appServerUrl]); [api] and [test]
     * name the server's API and are not sent.
     */
    fun execute(url: String, method: String, @Suppress("UNUSED_PARAMETER") api: String,
                @Suppress("UNUSED_PARAMETER") test: String, requestCode: String): Job {
        val address = if (url.startsWith(APP_SERVER)) ApiUrls.appServerUrl + url.removePrefix(APP_SERVER) else url
        val callback = resultCallback
        return FirestarterK.appScope.launch {
            val text = withContext(Dispatchers.IO) {
                runCatching {
                    val request = Request.Builder().url(address)
                    if (!method.equals("get", ignoreCase = true)) request.post(ByteArray(0).toRequestBody())
                    FirestarterK.httpClient.newCall(request.build()).execute().use { it.body?.string() }
                }.getOrNull()
            }
            callback?.onRequestResult(text, requestCode)
        }
    }

    private companion object {
        /** The app server's address as the Java screens name it. */
        const val APP_SERVER = "https://app.backend.example/"
    }
}

/**
 * Calls [path] on [server] (the main API when null) in the background and hands the parsed answer
 * to [callback] on the UI thread; the call ends with the [context]'s screen when it has one.
 */
inline fun <reified T : Any> ApiRequest(
    context: Context?,
    path: String,
    body: RequestBody? = null,
    server: String? = null,
    noinline callback: suspend (ApiResponse<T>) -> Unit
): Job = FirestarterK.start(
    (context as? LifecycleOwner)?.lifecycleScope ?: FirestarterK.appScope,
    T::class, resultTypeToken<T>(), server, path,
    if (body != null) MethodType.POST else MethodType.GET, body, false
) { result, status -> callback(ApiResponse(result, status)) }
