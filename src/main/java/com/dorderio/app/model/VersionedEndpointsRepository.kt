package com.dorderio.app.model

import com.dorderio.app.ApiUrls
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.core.util.ioDispatcher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The version of each back-end endpoint the app is to call ("endpoints"): fetched at start, kept in
 * the default prefs, and read by endpoint name; an endpoint that is not listed has no version.
 */
@Singleton
class VersionedEndpointsRepository @Inject constructor() {
    @Volatile
    private var endpoints: JSONObject? = null

    /** The versions last fetched or stored. */
    fun getEndpoints(): JSONObject = endpoints ?: stored().also { endpoints = it }

    /** The version of [endpoint], null when none is listed. */
    fun versionOf(endpoint: String): String? = getEndpoints().optString(endpoint).takeIf { it.isNotEmpty() }

    /**
     * Where to call [endpoint] ("brand/companies/1/campaigns/2/templates?consume") with [query]
     * ("=true&limit=20") added: the path, and the server to call it on. A versioned endpoint is
     * served by the templates CDN as the file named by its version, with the call as its query;
     * any other by the API.
     */
    fun resolve(endpoint: String, query: String): Pair<String, String> {
        val version = versionOf(endpoint) ?: return Pair(endpoint + query, ApiUrls.baseUrl)
        return Pair("$version?endpoint=" + android.net.Uri.encode(endpoint + query), ApiUrls.templatesCdnUrl)
    }

    /** Fetches the versions and stores them; false when none came. */
    suspend fun fetchEndpoints(): Boolean {
        val (json, status) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, "endpoints", MethodType.GET, null,
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        if (json == null || status / 100 != 2) return false
        endpoints = json
        defaultPrefs.edit().putString(KEY_ENDPOINTS, json.toString()).apply()
        return true
    }

    private fun stored(): JSONObject = defaultPrefs.getString(KEY_ENDPOINTS, null)
        ?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()

    private companion object {
        const val KEY_ENDPOINTS = "prefsKeyVersionedEndpoints"
    }
}
