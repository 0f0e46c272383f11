package com.dorderio.app.network

import com.dorderio.app.utilities.saveAccount
import com.dorderio.app.ApiUrls
import com.dorderio.app.model.Cache
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.util.ioDispatcher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The signed-in user as the back-end knows them: the account ("user"), kept in the user's prefs,
 * and the details the user gave ("user/details"), kept in [Cache.userDetails].
 */
@Singleton
class UserRepository @Inject constructor() {
    @Volatile
    private var details: JSONObject? = null

    /** Fetches the account and keeps it in the user's prefs; false when it did not come. */
    suspend fun loadUser(): Boolean {
        val (user, status) = get("user")
        if (user == null || status / 100 != 2) return false
        val wasPro = com.dorderio.app.utilities.isPro
        saveAccount(user)
        // A plan that the back-end made pro unlocks the open screens as a purchase does
        if (!wasPro && com.dorderio.app.utilities.isPro) com.dorderio.app.model.CommandEvent("cmdNotifyProUnlocked").post()
        return true
    }

    /**
     * The user's details: those fetched before, unless [ignoreCache], else fetched now and put in
     * [Cache.userDetails] (each field as the list of its values).
     */
    suspend fun fetchUserDetails(ignoreCache: Boolean = false): UserDetailsResponse {
        val known = details
        if (!ignoreCache && known != null && Cache.userDetails != null)
            return UserDetailsResponse.Success(known)

        val (json, status) = get("user/details")
        if (json == null || status / 100 != 2) return UserDetailsResponse.Failure(status)

        val fields = json.optJSONObject("details") ?: JSONObject()
        Cache.userDetails = fields.keys().asSequence().associateWith { field ->
            val values = fields.optJSONArray(field)
            if (values != null) (0 until values.length()).map { values.optString(it) }
            else listOf(fields.optString(field))
        }
        details = json
        return UserDetailsResponse.Success(json)
    }

    private suspend fun get(path: String): Pair<JSONObject?, Int> = withContext(ioDispatcher) {
        FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, path, MethodType.GET, null,
            doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
    }
}
