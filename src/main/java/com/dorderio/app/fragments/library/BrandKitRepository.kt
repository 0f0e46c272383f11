package com.dorderio.app.fragments.library

import android.app.Activity
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.core.util.ioDispatcher
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import org.json.JSONArray
import kotlin.reflect.KClass

/** The brand kit's calls to its library on the back-end. */
object BrandKitRepository {
    /** The back-end client that the calls go through. */
    val client = Client

    object Client {
        /**
         * A call of [path] on [host] with [method], its answer read as [type]; without the user's
         * credentials when [isPublic]. The result is null when the call failed.
         */
        @Suppress("UNUSED_PARAMETER")
        suspend fun <T : Any> request(
            type: KClass<T>, typeToken: TypeToken<T>?, path: String, body: RequestBody?, host: String, isPublic: Boolean,
            method: MethodType, parseErrorResponse: Boolean, ignore403: Boolean, doubleTimeouts: Boolean,
            grabRedirectUrl: Boolean, cookies: Any?, headers: Any?, tag: Any?
        ): ApiResult<T?> {
            val (result, status) = withContext(ioDispatcher) {
                FirestarterK.execute(type, typeToken, host, path, method, body, isPublic, parseErrorResponse, doubleTimeouts)
            }
            return ApiResult(result, status)
        }
    }

    /** [path] on [host] with [method], its answer read as [T]; the result is null when the call failed. */
    suspend inline fun <reified T : Any> request(path: String, body: RequestBody?, host: String, method: MethodType): ApiResult<T?> =
        client.request(T::class, null, path, body, host, false, method, false, false, false, false, null, null, null)

    /** Reads the kit's assets of [type] into the cache of [context]. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun fetchAssets(context: BrandKitContext, type: BrandKitAssetType, activity: Activity?): ApiResult<List<BrandKitAsset>?> {
        val (array, status) = client.request(JSONArray::class, null, type.url(context.isCompany), null, context.baseUrl, false,
            MethodType.GET, false, false, false, false, null, null, null)
        val assets = array?.let { (0 until it.length()).mapNotNull { i -> it.optJSONObject(i)?.let { jo -> type.createAsset(jo, true) } } }
        if (assets != null) context.cachedAssets[type] = assets.toMutableList()
        return ApiResult(assets, status)
    }
}
