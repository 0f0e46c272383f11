/*
 * Asks the server which purchases the user owns and keeps Cache.ownedTemplates in step with the
 * brand templates among them. The request runs first, and parsing and the cache update then run on
 * the provided dispatcher.
 */
package com.dorderio.app.network

import com.dorderio.app.ServerUrls
import com.dorderio.app.model.Cache
import com.dorderio.app.network.model.ExpenseStatus
import com.dorderio.app.utilities.isAffiliationDisabled
import com.dorderio.app.utilities.mapObjectsNotNullTo
import com.dorderio.core.util.diff
import com.dorderio.core.util.report
import coroutines.DispatcherProvider
import kotlinx.coroutines.withContext
import org.json.JSONArray

class ExpensesRepository(
    val api: ApiClient,
    val dispatchers: DispatcherProvider
) {
    /**
     * Fetches `affiliation/expense` and refreshes the cached IDs of owned brand templates.
     */
    suspend fun fetchExpenses(): ExpenseStatus {
        // When affiliation is disabled, no request is made, the user counts as subscribed and the
        // cache is left as it is.
        if (isAffiliationDisabled) return ExpenseStatus(subscribed = true, shouldRefresh = false)

        val response = api.request<JSONArray?>("affiliation/expense", baseUrl = ServerUrls.base)

        return withContext(dispatchers.dispatcher) {
            // A 204 with no body also counts as success.
            if (response.body != null || response.code == 204) {
                // The previous IDs are snapshotted before the cache is cleared, so the refilled
                // set can be compared against them.
                val selectedTemplateIds = Cache.ownedTemplates.toList().also {
                    Cache.ownedTemplates.clear()
                }

                val ownedTemplates = ArrayList<Long>()

                // Includes only Brand Templates
                response.body.mapObjectsNotNullTo(ownedTemplates) { json ->
                    if (json.optString("purchase_type") == "brand_template") json.getLong("purchase_id") else null
                }

                // Keeps the cache non-empty when no brand templates were purchased
                if (ownedTemplates.isEmpty()) ownedTemplates.add(-1L)

                Cache.ownedTemplates.addAll(ownedTemplates)

                // Any difference that diff reports between the snapshot and the refilled cache
                // tells callers to refresh.
                val shouldRefresh = selectedTemplateIds.diff(Cache.ownedTemplates).isNotEmpty()

                ExpenseStatus(
                    subscribed = true,
                    shouldRefresh = shouldRefresh
                )
            } else {
                // Any other response means not subscribed, and an unexpected response that still
                // has a body is also reported.
                if (response.body != null)
                    report(Exception("Weird result for affiliation/expense ${response.code}: ${response.body.stringify}"))

                ExpenseStatus(
                    subscribed = false,
                    shouldRefresh = false
                )
            }
        }
    }
}
