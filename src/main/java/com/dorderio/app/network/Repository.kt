package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.ApiUrls
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.ioDispatcher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import com.google.gson.reflect.TypeToken
import kotlin.reflect.KClass
import okhttp3.RequestBody

/** The app's general back-end calls that belong to no narrower repository. */
@Singleton
class Repository @Inject constructor() {
    /**
     * Has the back-end send the scheduled post [postId] now, with the [data] of the push that asked
     * for it; true when the back-end took it.
     */
    suspend fun sendPost(context: Context, postId: String, data: JSONObject): Boolean {
        val (_, status) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, "scheduled_posts/$postId/send", MethodType.POST,
                data.toRequestBody(), doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        return status / 100 == 2
    }

    /** [request] of [path] on [host], without the user's credentials when [isPublic]. */
    suspend inline fun <reified T : Any> fetch(
        path: String, body: RequestBody?, host: String, isPublic: Boolean, method: MethodType
    ): ApiResult<T?> = request<T>(path, body, host, method, !isPublic)

    /**
     * A call of [path] on [host] with [method] (a GET, or a POST when a [body] is sent), its answer
     * parsed as [T]; the result is null when the call failed.
     */
    suspend inline fun <reified T : Any> request(
        path: String,
        body: RequestBody? = null,
        host: String = ApiUrls.baseUrl,
        method: MethodType = if (body == null) MethodType.GET else MethodType.POST,
        authenticate: Boolean = true
    ): ApiResult<T> {
        val typeToken = if (T::class == String::class || T::class == JSONObject::class || T::class == JSONArray::class) null
        else object : TypeToken<T>() {}
        return request(T::class, typeToken, path, host, authenticate, method, body)
    }

    @PublishedApi
    internal suspend fun <T : Any> request(
        type: KClass<T>, typeToken: TypeToken<T>?, path: String, host: String, authenticate: Boolean,
        method: MethodType = MethodType.GET, body: RequestBody? = null
    ): ApiResult<T> {
        val (result, status) = withContext(ioDispatcher) {
            FirestarterK.execute(type, typeToken, host, path, method, body, doNotAppendCredentials = !authenticate, parseErrorResponse = false, doubleTimeouts = false)
        }
        return apiResultOf(result, status)
    }

    /** [request] of [path] with [methodType], under the name that some callers give the method. */
    suspend inline fun <reified T : Any> request(path: String, body: RequestBody? = null, methodType: MethodType): ApiResult<T> =
        request<T>(path, body, method = methodType)

    /**
     * Sends each of [calls] (path, method and body) and returns their results with an overall
     * result, as the back end's batch call answers: 207 (Multi-Status) unless a call was forbidden
     * or failed on the server, whose status it then carries.
     */
    suspend inline fun <reified T : Any> batchRequest(calls: List<Triple<String, MethodType, RequestBody?>>): Pair<List<ApiResult<T>>, ApiResult<Unit?>> {
        val results = calls.map { (path, method, body) -> request<T>(path, body, method = method) }
        val failed = results.firstOrNull { it.status == 403 || it.status >= 500 }
        return results to apiResultOf<Unit?>(null, failed?.status ?: 207)
    }

    /** The user's credit balance from the back-end ("user/credit"), kept as the app's balance too. */
    suspend fun fetchCredits(): com.dorderio.app.network.model.ApiResult<Int> {
        val result = request<JSONObject>("user/credit")
        if (!result.isSuccess) return com.dorderio.app.network.model.ApiResult.Failure(result.status)
        val credit = (result.result as JSONObject?)?.optInt("credit", 0) ?: 0
        com.dorderio.app.utilities.defaultPrefs.edit().putInt("prefsKeyCredit", credit).apply()
        return com.dorderio.app.network.model.ApiResult.Success(credit)
    }

    /**
     * A call of [path] on [host] as [FirestarterK] makes it: without the user's credentials when
     * [doNotAppendCredentials], an error's body parsed when [parseErrorResponse], twice the timeouts
     * when [doubleTimeouts]. This client follows redirects and reads no cookies, so [grabRedirectUrl]
     * and [cookies] change nothing, and a 403 ([ignore403]) comes back as its status like any other.
     */
    suspend inline fun <reified T : Any> request(
        path: String, body: RequestBody?, host: String, doNotAppendCredentials: Boolean, method: MethodType,
        parseErrorResponse: Boolean, ignore403: Boolean, doubleTimeouts: Boolean, grabRedirectUrl: Boolean,
        noinline cookies: ((List<String>) -> Unit)?
    ): ApiResult<T?> {
        val typeToken = if (T::class == String::class || T::class == JSONObject::class || T::class == JSONArray::class) null
        else object : TypeToken<T>() {}
        return execute(T::class, typeToken, path, host, method, body, doNotAppendCredentials, parseErrorResponse, doubleTimeouts)
    }

    @PublishedApi
    internal suspend fun <T : Any> execute(
        type: KClass<T>, typeToken: TypeToken<T>?, path: String, host: String, method: MethodType, body: RequestBody?,
        doNotAppendCredentials: Boolean, parseErrorResponse: Boolean, doubleTimeouts: Boolean
    ): ApiResult<T?> {
        val (result, status) = withContext(ioDispatcher) {
            FirestarterK.execute(type, typeToken, host, path, method, body, doNotAppendCredentials, parseErrorResponse, doubleTimeouts)
        }
        return ApiResult(result, status)
    }

    /** The answer of [path] on [baseUrl]: a JSON object or array, null when the call failed. */
    suspend fun fetch(path: String, baseUrl: String = ApiUrls.baseUrl): ApiResult<Any?> {
        val answer = request<String>(path, host = baseUrl)
        return ApiResult(answer.result?.let { runCatching { org.json.JSONTokener(it).nextValue() }.getOrNull() }, answer.status)
    }

    /**
     * The stock font families that the back-end lists ("fonts": each with its "family" and its
     * style files under "files"), kept in [com.dorderio.app.utilities.Fonts.families]; false when
     * they did not come.
     */
    suspend fun fetchFonts(): Boolean {
        val list = request<JSONArray>("fonts").result as JSONArray? ?: return false
        val families = (0 until list.length()).mapNotNull { list.optJSONObject(it) }.map { json ->
            com.dorderio.app.model.FontFamily(json.optString("family")).apply {
                enabled = json.optBoolean("b", true)
                json.optJSONObject("files")?.let { files -> files.keys().forEach { style -> styleFiles[style] = files.optString(style) } }
            }
        }
        synchronized(com.dorderio.app.utilities.Fonts) {
            com.dorderio.app.utilities.Fonts.families.clear()
            com.dorderio.app.utilities.Fonts.families.addAll(families)
        }
        return true
    }

    private val companyLoad = kotlinx.coroutines.sync.Mutex()

    /**
     * The company that the user works in ("brand/companies/<id>"), with the call's status. While
     * another fetch runs, [waitIfLoading] waits for it and fetches anew; otherwise the company
     * stored at sign-in is answered at once.
     */
    suspend fun fetchCompany(waitIfLoading: Boolean = false): Pair<com.dorderio.app.model.Company?, Int> {
        if (!waitIfLoading && companyLoad.isLocked) return com.dorderio.app.utilities.currentCompany to 0
        companyLoad.lock()
        try {
            val result = request<String>("brand/companies/${com.dorderio.app.utilities.companyId()}")
            val company = result.result?.let { runCatching { com.dorderio.core.base.gson.fromJson(it, com.dorderio.app.model.Company::class.java) }.getOrNull() }
            return company to result.status
        } finally {
            companyLoad.unlock()
        }
    }

    /** The assets of [type] in the brand kit [context], kept in its cache ([BrandKitRepository.fetchAssets]). */
    suspend fun fetchAssets(context: com.dorderio.app.fragments.library.BrandKitContext, type: com.dorderio.app.fragments.library.BrandKitAssetType, activity: android.app.Activity?) =
        com.dorderio.app.fragments.library.BrandKitRepository.fetchAssets(context, type, activity)
}

/** What takes the cookies that a call's answer sets (see [Repository.request]). */
typealias Cookies = (List<String>) -> Unit
