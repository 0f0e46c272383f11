/*
 * Handles one batch of templates from the API. It separates failure from success, filters the
 * parsed items and caches them in Cache.templateLists, and it touches the visible list only while
 * dataKey is still the screen's current key. With refresh set, the cached list is replaced and
 * pagination is reset; otherwise the batch is appended. The generated-templates screen caches
 * under baseDataKey and reloads, while other screens advance the offset and hasMore and then set
 * or add items directly. After a refresh, a pending folderId becomes a selection or an error
 * toast, and is then cleared.
 */
package com.dorderio.app.fragments

import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.toast
import com.dorderio.core.util.toObject
import com.dorderio.core.util.toastLong
import k0.isAlive
import k0.logDebug
import k0.logError
import org.json.JSONArray
import q.pagedTemplatesApi
import t.RestrictedItemListTypeToken
import y.PaginationData
import y.RecyclerItem
import y.RestrictedItem
import z.ApiResponse

internal class BrandingTemplatesCallback(
    private val templates: Templates,
    private val refresh: Boolean,
    private val paginationData: PaginationData,
    private val templatesApi: Pair<String, String>,
    private val limit: Int,
    private val dataKey: String,
    private val baseDataKey: String
) : (ApiResponse<JSONArray>) -> Unit {
    override fun invoke(it: ApiResponse<JSONArray>) {
        // Nothing runs, not even the final log, unless templates.isAlive is true.
        if (templates.isAlive) {
            val dataArray: JSONArray? =
                if (it.result == null && it.statusCode >= 300)
                    null
                else it.result ?: JSONArray()

            if (dataArray == null) {
                // Error feedback is shown only for the current key, so a late reply for another
                // key stays silent.
                if (dataKey == templates.currentDataKey()) {
                    // The adapter is refreshed here only when nothing is shown, which leaves
                    // existing items in place.
                    if (templates.isEmpty()) {
                        templates.refreshAdapter()
                    }

                    if (templates.showErrors) {
                        templates.toast(R.string.could_not_fetch_templates)
                    }
                }

                templates.stopRefreshing()
            } else {
                // Resetting before the offset step below makes a refreshed offset equal to this
                // batch's length, for example 20.
                if (refresh) {
                    paginationData.page = 0
                    paginationData.offset = 0
                }
                val response = dataArray.toString().toObject<List<RestrictedItem>>(RestrictedItemListTypeToken(), "")
                // Hidden templates and templates with no pages are dropped, and the page-less ones
                // are logged as errors. A null parse gives an empty list.
                val items = response.orEmpty().mapNotNull {
                    when {
                        it.isHidden() -> null
                        it.pages.isNotEmpty() -> it
                        else -> {
                            logError(Exception("Template ${it.name} (${it.id}) has no pages"))
                            null
                        }
                    }
                }

                // Generated templates are cached under baseDataKey. A refresh reloads only when
                // dataKey is current, and an append is lost if nothing is cached under baseDataKey
                // yet.
                if (templates.screenType == Screen.GENERATED_TEMPLATES) {
                    if (refresh) {
                        Cache.templateLists[baseDataKey] = items.toMutableList<RecyclerItem>()
                        templates.onDataCached(baseDataKey)

                        if (dataKey == templates.currentDataKey())
                            templates.reloadTemplates(refresh)
                    } else {
                        val baseItems = Cache.templateLists[baseDataKey]
                        baseItems?.addAll(items)
                    }
                } else {
                    // The offset counts raw rows, including filtered ones. For example, 20 rows
                    // with 2 hidden add 20 to the offset while only 18 items are shown.
                    paginationData.offset += dataArray.length()
                    // A batch shorter than limit ends paging, for example 12 rows with a limit of
                    // 20; a full batch keeps it going only for the paged templates endpoint.
                    paginationData.hasMore =
                        (templatesApi.second == pagedTemplatesApi() || templatesApi.second == pagedTemplatesApi())
                                && dataArray.length() >= limit
                    if (refresh) {
                        Cache.templateLists[dataKey] = items.toMutableList<RecyclerItem>()
                        templates.onDataCached(dataKey)
                    } else {
                        // An append only extends an existing cached list; if nothing is cached
                        // under dataKey, the batch is not cached.
                        val cachedItems = Cache.templateLists[dataKey]
                        cachedItems?.addAll(items)
                    }

                    if (dataKey == templates.currentDataKey()) {
                        if (refresh)
                            templates.setItems(items)
                        else
                            templates.addItems(items)
                    }

                    templates.stopRefreshing()
                }

                if (refresh)
                    // The lookup uses the filtered items, so a hidden or page-less folder template
                    // ends in the error toast.
                    templates.folderId?.let { folderId ->
                        val restrictedItem = items.firstOrNull { it.id == folderId }
                        if (restrictedItem != null) {
                            templates.campaignId = restrictedItem.id
                            templates.selectTemplate(null, items.indexOf(restrictedItem), restrictedItem)
                        } else {
                            templates.toastLong(R.string.unfortunately_an_error_has_occurred_please_try_again_etc)
                        }
                    }

                if (refresh)
                    // Cleared after every refresh, found or not, so a pending folderId is tried
                    // only once.
                    templates.folderId = null

                if (dataKey == templates.currentDataKey())
                    // Load-more is enabled only for the current key and a non-empty batch, and it
                    // is never disabled here.
                    if (dataArray.length() > 0)
                        templates.setLoadMoreEnabled(true)
            }

            logDebug("items.size: ${templates.items.size}")
        }
    }
}
