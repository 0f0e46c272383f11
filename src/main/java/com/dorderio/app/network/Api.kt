/*
 * Declares the back-end client: handling 403 answers, logout, config, user, workspace, project,
 * asset, pricing and other fetches, plus two generic request methods. Most fetches return an
 * ApiResult that pairs the parsed answer with its HTTP status. The generic request and
 * requestBatch take a KClass and an optional TypeToken; the reified extensions in ApiKt supply
 * these and the defaults.
 */
package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Industry
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.userCompanyId
import com.google.gson.reflect.TypeToken
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

@Suppress("UNCHECKED_CAST")
interface Api {
    // region Authentication

    suspend fun handle403(
        timeBeforeAuthorization: Long,
        endpoint: String,
        method: String,
        ignore403: Boolean = false,
        doNotAppendCredentials: Boolean = false,
        isGuestMode: Boolean = false
    ): Boolean

    suspend fun logOut(reason: String)

    // endregion


    // region Configuration

    suspend fun fetchConfig(ignore403: Boolean = false): ApiResult<JSONObject>

    // endregion


    // region User

    suspend fun fetchUser(): ApiResult<JSONObject>

    // endregion


    // region Workspaces, labels, and projects

    suspend fun fetchWorkspace(workspace: String): ApiResult<JSONObject>

    /**
     * The two flags pick which projects are asked for; the answer stays a raw JSON array for
     * callers to parse.
     */
    suspend fun fetchProjects(sharedWorkspace: Boolean, owner: Boolean): ApiResult<JSONArray>

    /**
     * Unlike most fetches here, this returns a parsed Project rather than an ApiResult, so callers
     * never see the status.
     */
    suspend fun fetchProject(id: String): Project

    // endregion


    // region Assets

    suspend fun fetchAssetsWithoutPagination(brandKitContext: BrandKitContext, type: BrandKitAssetType, ignore403: Boolean = false, smartAssetTypes: Array<String>? = null): ApiResult<JSONArray>

    /**
     * The default companyId is computed by userCompanyId() on each call that omits it.
     */
    suspend fun fetchUserPlaceholderAssets(companyId: Long = userCompanyId()): ApiResult<JSONArray>

    /**
     * Takes a nullable companyId, whereas fetchAssetDetails requires one.
     */
    suspend fun fetchAsset(id: Long, withPlaceholders: Boolean, companyId: String?): ApiResult<JSONObject>

    suspend fun fetchAssetDetails(id: Long, withPlaceholders: Boolean, companyId: String): ApiResult<JSONObject>

    // endregion


    // region Pricing

    suspend fun fetchPlan(plan: String): ApiResult<JSONObject>

    // endregion


    // region Miscellaneous

    suspend fun fetchTranslations(): ApiResult<Map<String, List<String>>>

    suspend fun fetchGoogle(withApiKey: String = ""): ApiResult<JSONObject>

    /**
     * Returns parsed Industry models directly, with no status.
     */
    suspend fun fetchIndustries(language: String): List<Industry>

    // endregion


    // region Fundamental requests

    suspend fun <T: Any> request(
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
    ): ApiResult<T>

    /**
     * Returns one ApiResult per entry in calls, paired with the whole batch answer as a JSON
     * array.
     */
    suspend fun <T: Any> requestBatch(
        type: KClass<T>,
        typeToken: TypeToken<T>?,
        calls: List<Triple<String, MethodType, Any>>,
        doNotAppendCredentials: Boolean,
        parseErrorResponse: Boolean,
        ignore403: Boolean,
        baseUrl: String,
        dispatcher: CoroutineDispatcher?
    ): Pair<List<ApiResult<T>>, ApiResult<JSONArray>>

    // endregion
}
