package com.dorderio.app.network

import com.dorderio.app.ApiUrls
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.ioDispatcher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** The products the user can buy: the subscription prices by plan and period, loaded from the back-end. */
@Singleton
class PaymentRepository @Inject constructor() {
    /**
     * Loads the prices ("payments/products": an object of plans, each an object of periods) into
     * [Cache.subscriptionPrices]; false when none came.
     */
    suspend fun loadProducts(): Boolean {
        val (json, status) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, "payments/products", MethodType.GET, null,
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        if (json == null || status / 100 != 2) return false
        for (plan in json.keys()) {
            val periods = json.optJSONObject(plan) ?: continue
            Cache.subscriptionPrices[plan] = periods.keys().asSequence().associateWith { periods.opt(it) }
        }
        return true
    }

    /**
     * Sends a purchase to the back-end ("payments/purchase"), which checks it and grants what it
     * bought; [joParams] names the product, the way it was paid and its proof of payment.
     */
    suspend fun sendPurchase(joParams: JSONObject): ApiResult<Any?> {
        val (result, status) = withContext(ioDispatcher) {
            FirestarterK.execute(String::class, null, ApiUrls.baseUrl, "payments/purchase", MethodType.POST, joParams.toRequestBody(),
                doNotAppendCredentials = false, parseErrorResponse = true, doubleTimeouts = true)
        }
        val parsed: Any? = result?.let { runCatching { JSONObject(it) }.getOrDefault(it) }
        return ApiResult(parsed, status)
    }

    /** The client secret of a new Stripe setup intent for a card payment ("payments/setup_intent"); null when none came. */
    suspend fun createSetupIntent(joParams: JSONObject): String? {
        val (json, status) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, "payments/setup_intent", MethodType.POST, joParams.toRequestBody(),
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        if (json == null || status / 100 != 2) return null
        return json.optString("client_secret").takeIf { it.isNotEmpty() }
    }
    /**
     * The prices of [plan] by period and currency ("month" to ("USD" to 14.99)), loaded anew from
     * the back-end; null when none came. A price listed as a plain number is in US dollars.
     */
    suspend fun fetchPrices(plan: String): Map<String, Map<String, Double>>? {
        if (!loadProducts()) return null
        val periods = Cache.subscriptionPrices[plan] ?: return null
        return periods.mapValues { (_, price) ->
            when (price) {
                is Number -> mapOf("USD" to price.toDouble())
                is JSONObject -> price.keys().asSequence().associateWith { price.optDouble(it) }
                else -> emptyMap()
            }
        }
    }
    /** Sends the purchase [joParams] with the card saved by [setupIntent]; the back-end charges it and grants what it bought. */
    suspend fun confirmSetupIntent(setupIntent: com.stripe.android.model.SetupIntent, joParams: JSONObject): ApiResult<Any?> =
        sendPurchase(JSONObject(joParams.toString()).put("setup_intent", setupIntent.id).put("client_secret", setupIntent.clientSecret))
}

/** The message of a back-end answer [result] for a log: its "message" when it has one, else the answer as it came. */
fun errorMessageOf(result: Any?): String = (result as? JSONObject)?.optString("message")?.takeIf { it.isNotEmpty() } ?: result.toString()
