package com.dorderio.app.network

import com.dorderio.app.ApiUrls
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.core.util.ioDispatcher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The app's configuration from the back-end ("config", or "user/config" for a signed-in user):
 * kept in memory and in the default prefs with the time it was fetched, and fetched again when it
 * is older than [properties] allow.
 */
@Singleton
class ConfigRepository @Inject constructor() {
    /** How long (in ms) a fetched configuration is used before a refresh or a load fetches it again. */
    val properties = ConfigRepositoryProperties(
        fetchInterval = 15 * 60 * 1000L,
        maxAge = 24 * 60 * 60 * 1000L,
        maxSensitiveAge = 60 * 60 * 1000L
    )

    @Volatile
    private var config: JSONObject? = null

    /** The configuration last fetched or stored; null when there is none yet. */
    fun getConfig(): JSONObject? = config ?: stored()?.also { config = it }

    private val age: Long
        get() = System.currentTimeMillis() - defaultPrefs.getLong(KEY_FETCHED_AT, 0L)

    /** Fetches the general configuration and stores it; false when no configuration came. */
    suspend fun fetchConfig(): Boolean = fetch("config")

    /** Fetches the configuration of the signed-in user and stores it; false when none came. */
    suspend fun fetchUserConfig(): Boolean = fetch("user/config")

    /**
     * Fetches the configuration again when [force] is set or when it is older than the fetch
     * interval; true when a current configuration is at hand afterwards.
     */
    suspend fun refresh(force: Boolean = false): Boolean =
        if (!force && getConfig() != null && age < properties.fetchInterval) true
        else if (isSignedIn) fetchUserConfig() else fetchConfig()

    /** Makes the stored configuration current, fetching it when there is none or it is too old. */
    suspend fun load() {
        loadConfig()
    }

    /** As [load]; true when a configuration is at hand afterwards. */
    suspend fun loadConfig(): Boolean =
        if (getConfig() != null && age < properties.maxAge) true
        else refresh(true) || getConfig() != null

    private suspend fun fetch(path: String): Boolean {
        val (json, status) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, path, MethodType.GET, null,
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        if (json == null || status / 100 != 2) return false
        config = json
        @Suppress("DEPRECATION")
        Dorderio.config = json
        defaultPrefs.edit()
            .putString(KEY_CONFIG, json.toString())
            .putLong(KEY_FETCHED_AT, System.currentTimeMillis())
            .apply()
        return true
    }

    companion object {
        private const val KEY_CONFIG = "prefsKeyAppConfig"
        private const val KEY_FETCHED_AT = "prefsKeyAppConfigFetchedAt"

        /** The configuration as last stored in the prefs; null when none was fetched yet. */
        fun stored(): JSONObject? = defaultPrefs.getString(KEY_CONFIG, null)
            ?.let { runCatching { JSONObject(it) }.getOrNull() }
    }
}
