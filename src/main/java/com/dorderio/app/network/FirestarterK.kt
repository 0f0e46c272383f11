package com.dorderio.app.network

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.AuthenticatorHeaderFunction
import com.dorderio.app.utilities.appLocale
import com.dorderio.app.utilities.appUserAgent
import com.dorderio.app.utilities.authToken
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.userHash
import com.dorderio.app.utilities.userToken
import com.dorderio.core.base.gson
import com.dorderio.core.util.debugLog
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.localeCode
import com.dorderio.core.util.logError
import com.dorderio.core.util.uiDispatcher
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.util.Collections
import kotlin.reflect.KClass
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Back-end calls that run in a coroutine scope and hand their answer to a callback on the UI
 * thread. The body is parsed into the callback's type (JSONObject, JSONArray, String, or any other
 * type through Gson); the result is null when no body came, when it could not be parsed, or when
 * the status is not 2xx.
 */
object FirestarterK {
    private var client: OkHttpClient? = null

    /** When set, each answer's body is written to the debug log. */
    internal var logBodies = false

    /** The scope of the calls made without one: they outlive any screen. */
    @PublishedApi
    internal val appScope: CoroutineScope = MainScope()

    private val jobs: MutableSet<Job> = Collections.synchronizedSet(HashSet())

    internal val httpClient: OkHttpClient
        get() = client ?: OkHttpClient.Builder()
            .addInterceptor(TimeoutInterceptor())
            .build()
            .also { client = it }

    /** Cancels every call that is still outstanding; their callbacks are not run. */
    fun cancel() {
        val outstanding = synchronized(jobs) { jobs.toList() }
        outstanding.forEach { it.cancel() }
    }

    @PublishedApi
    internal fun <T : Any> start(
        scope: CoroutineScope,
        type: KClass<T>,
        typeToken: TypeToken<T>?,
        env: String?,
        endpoint: String,
        method: MethodType,
        body: RequestBody?,
        doNotAppendCredentials: Boolean,
        parseErrorResponse: Boolean = false,
        doubleTimeouts: Boolean = false,
        deliver: suspend (T?, Int) -> Unit
    ): Job {
        val job = scope.launch {
            val (result, status) = withContext(ioDispatcher) {
                execute(type, typeToken, env ?: ApiUrls.baseUrl, endpoint, method, body, doNotAppendCredentials, parseErrorResponse, doubleTimeouts)
            }
            withContext(uiDispatcher) {
                try {
                    deliver(result, status)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // A callback that fails on the shape of the data is called once more with no
                    // data and the same status; any other failure propagates.
                    logError("$endpoint $method: $result")
                    logError(e)
                    if (e !is ClassCastException && e !is NullPointerException && e !is JsonParseException && e !is JSONException)
                        throw e
                    deliver(null, status)
                }
            }
        }
        jobs.add(job)
        job.invokeOnCompletion { jobs.remove(job) }
        return job
    }

    /** Sends the request and parses its answer; status 0 means that no answer came. */
    internal fun <T : Any> execute(
        type: KClass<T>,
        typeToken: TypeToken<T>?,
        env: String,
        endpoint: String,
        method: MethodType,
        body: RequestBody?,
        doNotAppendCredentials: Boolean,
        parseErrorResponse: Boolean,
        doubleTimeouts: Boolean
    ): Pair<T?, Int> {
        val url = if (endpoint.startsWith("http://") || endpoint.startsWith("https://")) endpoint else env + endpoint
        Analytics.logColored("$url $method", "#26A69A")

        val builder = (AuthenticatorHeaderFunction() as (Request.Builder) -> Request.Builder)(Request.Builder().url(url))
            .method(method.name, body ?: if (method == MethodType.GET || method == MethodType.DELETE) null else ByteArray(0).toRequestBody())

        if (!doNotAppendCredentials) {
            // The app's own API takes the token as Bearer, other servers as Basic; without a token
            // the user's token and hash make Basic credentials.
            val token = authToken
            when {
                token != null && (env == ApiUrls.apiUrl || env == ApiUrls.altApiUrl) -> builder.header("Authorization", "Bearer $token")
                token != null -> builder.header("Authorization", "Basic $token")
                userToken.isNotEmpty() && userHash.isNotEmpty() -> builder.header("Authorization", Credentials.basic(userToken, userHash))
            }
        }
        if (doubleTimeouts)
            builder.header("timeouts_factor", "2")

        return try {
            httpClient.newCall(builder.build()).execute().use { response ->
                val text = response.body?.string()
                Analytics.logColored("${response.code} $method: $url", "#4CAF50")
                if (logBodies)
                    debugLog("$url: $text")
                val result = if (text.isNullOrEmpty() || !(response.isSuccessful || parseErrorResponse)) null
                else parse(type, typeToken, text, url)
                result to response.code
            }
        } catch (e: IOException) {
            logError("$url $method: ${e.message}")
            null to 0
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> parse(type: KClass<T>, typeToken: TypeToken<T>?, text: String, url: String): T? = try {
        when (type) {
            String::class -> text as T
            JSONObject::class -> JSONObject(text) as T
            JSONArray::class -> JSONArray(text) as T
            else -> gson.fromJson<T>(text, typeToken?.type ?: type.java)
        }
    } catch (e: Exception) {
        logError("Unable to parse the answer of $url: ${e.message}")
        null
    }
}

/** Sets up the client of the back-end calls; with [logBodies], each answer's body is logged too. */
fun initFirestarter(logBodies: Boolean) {
    FirestarterK.logBodies = logBodies
    FirestarterK.httpClient
}

@PublishedApi
internal inline fun <reified T : Any> resultTypeToken(): TypeToken<T>? =
    if (T::class == String::class || T::class == JSONObject::class || T::class == JSONArray::class) null
    else object : TypeToken<T>() {}

@Suppress("UNCHECKED_CAST")
@PublishedApi
internal fun <T> apiResultOf(result: T?, status: Int): ApiResult<T> = ApiResult(result, status) as ApiResult<T>

/** Calls [path] on [host] in [scope]; a [body] makes it a POST unless [methodType] says otherwise. */
fun FirestarterK(
    scope: CoroutineScope,
    path: String,
    body: RequestBody? = null,
    host: String = ApiUrls.baseUrl,
    authenticate: Boolean = true,
    methodType: MethodType = if (body != null) MethodType.POST else MethodType.GET,
    completion: suspend (ApiResult<JSONObject>) -> Unit
): Job = FirestarterK.start(scope, JSONObject::class, null, host, path, methodType, body, !authenticate) { result, status ->
    completion(apiResultOf(result, status))
}

/** A GET of [path] on another server, [host]; credentials go along only when [authenticate] is set. */
fun FirestarterK(
    scope: CoroutineScope,
    path: String,
    host: String,
    authenticate: Boolean = false,
    completion: suspend (ApiResult<JSONObject>) -> Unit
): Job = FirestarterK.start(scope, JSONObject::class, null, host, path, MethodType.GET, null, !authenticate) { result, status ->
    completion(apiResultOf(result, status))
}

inline fun <reified T : Any> FirestarterK(
    scope: CoroutineScope,
    endpoint: String,
    env: String,
    method: MethodType,
    params: RequestBody? = null,
    doNotAppendCredentials: Boolean = false,
    noinline completion: suspend (ApiResult<T>) -> Unit
): Job = FirestarterK.start(scope, T::class, resultTypeToken<T>(), env, endpoint, method, params, doNotAppendCredentials) { result, status ->
    completion(apiResultOf(result, status))
}

/** A call that no screen owns: leaving the screen does not cancel it. */
inline fun <reified T : Any> FirestarterK(
    env: String,
    endpoint: String,
    method: MethodType,
    params: RequestBody?,
    doNotAppendCredentials: Boolean,
    noinline completion: suspend (ApiResult<T>) -> Unit
): Job = FirestarterK.start(FirestarterK.appScope, T::class, resultTypeToken<T>(), env, endpoint, method, params, doNotAppendCredentials) { result, status ->
    completion(apiResultOf(result, status))
}

/** A call of [path] on [url] that no screen owns; a [body] makes it a POST unless [method] says otherwise. */
inline fun <reified T : Any> FirestarterK(
    path: String,
    url: String = ApiUrls.baseUrl,
    body: RequestBody? = null,
    method: MethodType = if (body != null) MethodType.POST else MethodType.GET,
    noinline completion: suspend (ApiResult<T>) -> Unit
): Job = FirestarterK.start(FirestarterK.appScope, T::class, resultTypeToken<T>(), url, path, method, body, false) { result, status ->
    completion(apiResultOf(result, status))
}

/**
 * A call for a screen, [owner]; nothing is sent when the screen is gone. A null [server] is the
 * main API. With [showErrors], a failed call also shows the error toast.
 */
inline fun <reified T : Any> FirestarterK(
    owner: LifecycleOwner?,
    path: String,
    body: RequestBody? = null,
    server: String? = null,
    authenticate: Boolean = true,
    showErrors: Boolean = false,
    noinline onResult: suspend (ApiResponse<T>) -> Unit
): Job? = startForOwner(owner, T::class, resultTypeToken<T>(), path, body, server, authenticate, showErrors, if (body != null) MethodType.POST else MethodType.GET, onResult)

/** A call for a screen, [owner], with the given [method]; nothing is sent when the screen is gone. */
fun FirestarterK(
    owner: LifecycleOwner?,
    path: String,
    body: RequestBody?,
    server: String?,
    authenticate: Boolean = true,
    method: MethodType,
    onResult: suspend (ApiResponse<JSONObject>) -> Unit
): Job? = startForOwner(owner, JSONObject::class, null, path, body, server, authenticate, false, method, onResult)

@JvmName("FirestarterKCallback")
inline fun <reified T : Any> FirestarterK(
    owner: LifecycleOwner?,
    path: String,
    body: RequestBody?,
    server: String?,
    authenticate: Boolean,
    noinline callback: suspend (ApiResponse<T>) -> Unit
): Job? = startForOwner(owner, T::class, resultTypeToken<T>(), path, body, server, authenticate, false, if (body != null) MethodType.POST else MethodType.GET, callback)

@PublishedApi
internal fun <T : Any> startForOwner(
    owner: LifecycleOwner?,
    type: KClass<T>,
    typeToken: TypeToken<T>?,
    path: String,
    body: RequestBody?,
    server: String?,
    authenticate: Boolean,
    showErrors: Boolean,
    method: MethodType,
    onResult: suspend (ApiResponse<T>) -> Unit
): Job? = owner?.let {
    FirestarterK.start(it.lifecycleScope, type, typeToken, server, path, method, body, !authenticate) { result, status ->
        if (result == null && showErrors)
            (owner as? Context)?.toastError()
        onResult(ApiResponse(result, status))
    }
}
