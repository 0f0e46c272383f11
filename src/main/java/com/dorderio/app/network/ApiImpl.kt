/*
 * Builds and sends the app's back-end calls, then reads their answers. Each typed fetch passes an
 * endpoint path to a request helper. The public `request` override moves onto a dispatcher and
 * calls the internal `request`. That method calls `executeRequest`, and when the answer is a 403
 * it asks `handle403` whether to send the call one more time. `callEndpoint` builds one OkHttp
 * call with the cookies, the Authorization header and any extra headers, runs it, and returns the
 * body text with the response. `parseResponse` turns that text into the type the caller asked for.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.ApiUrls
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Industry
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.AuthenticatorHeaderFunction
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.authToken
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.logOutWithFeedback
import com.dorderio.app.utilities.userHash
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.app.utilities.userToken
import com.dorderio.core.base.gson
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.logError
import com.dorderio.core.util.uiDispatcher
import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/** Result types that are parsed directly, with no type token. */
val typesWithoutTypeToken: Set<KClass<*>> get() = allowedTypes

/** The type token of [T], which keeps its type arguments for Gson. */
inline fun <reified T> typeTokenOf(): TypeToken<T> = object : TypeToken<T>() {}

/** The text of an answer as the log shows it: its first 500 characters. */
fun String.toLogString(): String = if (length > 500) take(500) + "…" else this

/**
 * The back-end calls of [Api], made with the client of the app's calls: each carries the app's
 * headers, and the user's credentials unless told otherwise; its answer is parsed into the type
 * asked for. A call that the back-end refuses (403) for a session that was just renewed is made
 * once more; otherwise the refused session ends.
 */
class ApiImpl(val context: Context) : Api {

    // region Authentication

    override suspend fun handle403(
        timeBeforeAuthorization: Long,
        endpoint: String,
        method: String,
        ignore403: Boolean,
        doNotAppendCredentials: Boolean,
        isGuestMode: Boolean
    ): Boolean {
        // No retry and no sign-out when a 403 is ignored, the call had no credentials, the app is
        // in guest mode or nobody is signed in; the caller then just gets the 403 result.
        if (ignore403 || doNotAppendCredentials || isGuestMode || !isSignedIn) return false
        // A sign-in since the call started: the call goes again with the new credentials.
        if (lastSignInTime > timeBeforeAuthorization) return true
        // From here on, the session is treated as refused: no sign-in has happened since the call
        // started.
        Analytics.log("403 on $method $endpoint: the session is refused")
        // `onBanned` runs on the UI dispatcher, since it ends the session that the screens show.
        withContext(uiDispatcher) { onBanned() }
        return false
    }

    /**
     * Logs the reason, then signs the user out silently on the UI dispatcher.
     */
    override suspend fun logOut(reason: String) {
        Analytics.log("Log out: $reason")
        withContext(uiDispatcher) { context.logOutWithFeedback(LogOutFlow.SILENT) }
    }

    // endregion

    override suspend fun fetchConfig(ignore403: Boolean): ApiResult<JSONObject> =
        request("config", parseErrorResponse = false, ignore403 = ignore403)

    override suspend fun fetchUser(): ApiResult<JSONObject> = request("user", parseErrorResponse = false, ignore403 = false)

    override suspend fun fetchWorkspace(workspace: String): ApiResult<JSONObject> =
        request("workspaces/$workspace", parseErrorResponse = false, ignore403 = false)

    override suspend fun fetchProjects(sharedWorkspace: Boolean, owner: Boolean): ApiResult<JSONArray> =
        request("brand/designs?shared=$sharedWorkspace&owner=$owner", parseErrorResponse = false, ignore403 = false)

    /**
     * Unlike the other fetches, this throws rather than returning a result: an answer that is
     * missing or unreadable becomes an IOException naming the status, e.g. "brand/designs/abc
     * answered 404".
     */
    override suspend fun fetchProject(id: String): Project {
        val (json, status) = request<JSONObject>("brand/designs/$id", parseErrorResponse = false, ignore403 = false)
        return json?.let { Project.fromJson(it.toString(), usagePrefs) } ?: throw IOException("brand/designs/$id answered $status")
    }

    override suspend fun fetchAssetsWithoutPagination(
        brandKitContext: BrandKitContext,
        type: BrandKitAssetType,
        ignore403: Boolean,
        smartAssetTypes: Array<String>?
    ): ApiResult<JSONArray> =
        request(type.endpoint(brandKitContext.isCompany, LongArray(0), smartAssetTypes), parseErrorResponse = false, ignore403 = ignore403)

    override suspend fun fetchUserPlaceholderAssets(companyId: Long): ApiResult<JSONArray> =
        request("brand/companies/$companyId/placeholders", parseErrorResponse = false, ignore403 = false)

    /**
     * With id 5, true and company "7" the path is "assets/5?placeholders=true&company_id=7"; a
     * null company leaves out the `company_id` part.
     */
    override suspend fun fetchAsset(id: Long, withPlaceholders: Boolean, companyId: String?): ApiResult<JSONObject> =
        request("assets/$id?placeholders=$withPlaceholders" + (companyId?.let { "&company_id=$it" } ?: ""), parseErrorResponse = false, ignore403 = false)

    override suspend fun fetchAssetDetails(id: Long, withPlaceholders: Boolean, companyId: String): ApiResult<JSONObject> =
        fetchAsset(id, withPlaceholders, companyId)

    override suspend fun fetchPlan(plan: String): ApiResult<JSONObject> = request("plans/$plan", parseErrorResponse = false, ignore403 = false)

    override suspend fun fetchTranslations(): ApiResult<Map<String, List<String>>> =
        request("translations", parseErrorResponse = false, ignore403 = false)

    /**
     * An empty key gives just "google"; any other key is added as the `key` query parameter.
     */
    override suspend fun fetchGoogle(withApiKey: String): ApiResult<JSONObject> =
        request("google" + withApiKey.takeIf { it.isNotEmpty() }?.let { "?key=$it" }.orEmpty(), parseErrorResponse = false, ignore403 = false)

    /**
     * A failed or unreadable answer gives an empty list, so a caller can't tell an error from
     * having no industries.
     */
    override suspend fun fetchIndustries(language: String): List<Industry> =
        request<List<Industry>>("industries?language=$language", parseErrorResponse = false, ignore403 = false).result.orEmpty()

    /**
     * Runs on [dispatcher], or on the IO dispatcher when none is given. The cookies callback is
     * applied before [additionalHeaders], so those headers are added last.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun <T : Any> request(
        type: KClass<T>,
        typeToken: TypeToken<T>?,
        endpoint: String,
        params: RequestBody?,
        env: String,
        doNotAppendCredentials: Boolean,
        method: MethodType,
        parseErrorResponse: Boolean,
        ignore403: Boolean,
        doubleTimeouts: Boolean,
        grabRedirectUrl: Boolean,
        cookies: ((Request.Builder) -> Unit)?,
        additionalHeaders: ((Request.Builder) -> Unit)?,
        dispatcher: CoroutineDispatcher?
    ): ApiResult<T> = withContext(dispatcher ?: ioDispatcher) {
        request(type, typeToken, endpoint, params, env, doNotAppendCredentials, method, parseErrorResponse, ignore403, doubleTimeouts, grabRedirectUrl) {
            cookies?.invoke(this)
            additionalHeaders?.invoke(this)
        } as ApiResult<T>
    }

    /**
     * Sends the batch of calls on [dispatcher] (IO by default) and returns one result per call,
     * together with the result of the batch as a whole.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun <T : Any> requestBatch(
        type: KClass<T>,
        typeToken: TypeToken<T>?,
        calls: List<Triple<String, MethodType, Any>>,
        doNotAppendCredentials: Boolean,
        parseErrorResponse: Boolean,
        ignore403: Boolean,
        baseUrl: String,
        dispatcher: CoroutineDispatcher?
    ): Pair<List<ApiResult<T>>, ApiResult<JSONArray>> = withContext(dispatcher ?: ioDispatcher) {
        batchApiRequest2(calls, type, typeToken, baseUrl, doNotAppendCredentials, parseErrorResponse, ignore403)
            as Pair<List<ApiResult<T>>, ApiResult<JSONArray>>
    }

    /** One call, made again once when [handle403] says so. */
    internal suspend fun request(
        type: KClass<*>,
        typeToken: TypeToken<*>?,
        endpoint: String,
        body: RequestBody?,
        baseUrl: String = ApiUrls.baseUrl,
        doNotAppendCredentials: Boolean,
        method: MethodType,
        parseErrorResponse: Boolean,
        ignore403: Boolean,
        doubleTimeouts: Boolean = false,
        grabRedirectUrl: Boolean = false,
        addHeaders: (Request.Builder.() -> Unit)? = null
    ): ApiResult<Any?> {
        // Taken before the call goes out, so `handle403` can tell whether a sign-in happened while
        // the call was running.
        val started = System.currentTimeMillis()
        val result = executeRequest(baseUrl, endpoint, method, body, null, addHeaders, doNotAppendCredentials, parseErrorResponse,
            ignore403, doubleTimeouts, grabRedirectUrl, type, typeToken)
        // The call is repeated at most once; the second result is returned as it is, even if it is
        // a 403 again. Guest mode is always passed as false here.
        if (result.status == 403 && handle403(started, endpoint, method.name, ignore403, doNotAppendCredentials, false))
            return executeRequest(baseUrl, endpoint, method, body, null, addHeaders, doNotAppendCredentials, parseErrorResponse,
                ignore403, doubleTimeouts, grabRedirectUrl, type, typeToken)
        return result
    }

    /**
     * Sends the call of [endpoint] on [env]; answers the text of the answer and the answer. With
     * [doubleTimeouts] the server is told to allow twice its time; [cookies] add those that the
     * call's URL takes.
     */
    internal fun callEndpoint(
        params: RequestBody?,
        method: MethodType,
        env: String,
        endpoint: String,
        cookies: ((String) -> List<String>)?,
        additionalHeaders: (Request.Builder.() -> Unit)?,
        doNotAppendCredentials: Boolean,
        parseErrorResponse: Boolean,
        ignore403: Boolean,
        doubleTimeouts: Boolean
    ): Pair<String?, Response> {
        // A full http or https address is used as it is; any other endpoint is appended to [env].
        val url = if (endpoint.startsWith("http://") || endpoint.startsWith("https://")) endpoint else env + endpoint
        // GET and DELETE without [params] send no body. Other methods get an empty body, because
        // OkHttp rejects POST or PUT without one.
        @Suppress("UNCHECKED_CAST")
        val builder = (AuthenticatorHeaderFunction() as (Request.Builder) -> Request.Builder)(Request.Builder().url(url))
            .method(method.name, params ?: if (method == MethodType.GET || method == MethodType.DELETE) null else ByteArray(0).toRequestBody())
        // Adds one Cookie header for each string that [cookies] returns for this URL.
        cookies?.invoke(url)?.forEach { builder.addHeader("Cookie", it) }
        if (!doNotAppendCredentials) {
            val token = authToken
            // Only one scheme is used, in this order. An auth token is sent as Bearer only to the
            // two API servers and as Basic to any other server. Without a token, the user token
            // and hash are sent as basic credentials when both are set; otherwise no Authorization
            // header is sent.
            when {
                token != null && (env == ApiUrls.apiUrl || env == ApiUrls.altApiUrl) -> builder.header("Authorization", "Bearer $token")
                token != null -> builder.header("Authorization", "Basic $token")
                userToken.isNotEmpty() && userHash.isNotEmpty() -> builder.header("Authorization", Credentials.basic(userToken, userHash))
            }
        }
        // Asks the server to double its timeouts.
        if (doubleTimeouts) builder.header("timeouts_factor", "2")
        // Applied last, so a `header()` call made here replaces the Authorization or timeout
        // header set above.
        additionalHeaders?.invoke(builder)
        return try {
            // Blocks until the answer comes, so this must not run on the main thread; the
            // `request` override moves onto a background dispatcher first.
            val response = FirestarterK.httpClient.newCall(builder.build()).execute()
            // Reading the body as a string uses it up, so callers get its text here rather than
            // from the returned response.
            response.body?.string() to response
        } catch (e: IOException) {
            // Only an IOException is caught here; any other exception reaches the caller.
            logError("$url $method: ${e.message}")
            // No answer came: status 0, as the other calls of the app report it.
            null to Response.Builder().request(builder.build()).protocol(okhttp3.Protocol.HTTP_1_1).code(0).message(e.message.orEmpty()).build()
        }
    }

    /** The answer's [responseBody] as [type]; null when it can't be read as one. */
    internal fun parseResponse(type: KClass<*>, typeToken: TypeToken<*>?, endpoint: String, method: MethodType, responseBody: String): Any? = try {
        // String gives the raw text. Any gives whatever `JSONTokener` reads first (an object, an
        // array, a string, a number or a boolean). The JSON types are built directly.
        when (type) {
            String::class -> responseBody
            Any::class -> org.json.JSONTokener(responseBody).nextValue()
            JSONObject::class -> JSONObject(responseBody)
            JSONArray::class -> JSONArray(responseBody)
            else -> gson.fromJson<Any>(responseBody, typeToken?.type ?: type.java)
        }
    } catch (e: Exception) {
        // Any parse failure is logged and gives null, the same as having no body to read.
        logError("Unable to parse the answer of $method $endpoint: ${e.message}")
        null
    }
}
