package com.dorderio.app.network

import com.dorderio.app.ApiUrls
import com.dorderio.app.model.Cache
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
}
