package com.dorderio.app.fragments.create

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.isCompanyUser
import com.dorderio.core.base.defaultPrefs
import org.json.JSONArray
import org.json.JSONObject

/**
 * The search of a marketplace list: the typed [searchText] and the [filters] picked among the
 * filter categories that the search server offers ([SearchTask]), with the ones picked but not yet
 * applied ([pendingSearch], [pendingFilters]).
 */
interface SearchOptions {
    var allowSelection: Boolean
    var searchCategory: String?
    var hasNextPage: Boolean
    var isSearchLoaded: Boolean
    var searchTask: SearchTask?

    /** The test key of the category drop-down. */
    val categoryKey: String

    /** The test key of the search field. */
    val searchHintKey: String
    var searchText: String
    var pendingSearch: String
    var filters: Set<String>
    var pendingFilters: Set<String>
    var excludeFilters: Set<String>
    var contentFilters: Set<String>

    /** The query the list is searched by, as the shared search field sets it. */
    var searchQuery: String

    val hostActivity: ComponentActivity?

    fun isStickerPicker(): Boolean

    /** Loads the first page again and shows it in place of the current items. */
    fun refreshFromNetwork()

    /** The kind of item searched for on the marketplace. */
    val searchType: String
        get() = if (isStickerPicker()) "Sticker" else "Icon"

    /** The part of the preference keys that is this search's own: its kind and the user's company. */
    val searchPrefsSuffix: String
        get() = searchType + (if (isCompanyUser()) "_company_${companyId()}" else "")

    /** The key the results are kept under: the search's kind and its applied filters. */
    val cacheKey: String
        get() = "elements_$searchPrefsSuffix" + filters.sorted().joinToString(",").let { if (it.isEmpty()) "" else "_$it" }

    /** The filter categories that the search server offers; empty until they are loaded. */
    fun filterCategories(): List<FilterCategory> = searchTask?.categories ?: emptyList()

    /** Whether a search or filter narrows the list. */
    fun isSearching(): Boolean = searchQuery.isNotEmpty() || searchText.isNotEmpty() || filters.isNotEmpty()

    /** Reads the search state from [savedInstanceState], else from the screen's [arguments]. */
    fun restoreSearchState(savedInstanceState: Bundle?, arguments: Bundle?) {
        val state = savedInstanceState ?: arguments ?: return
        searchCategory = state.getString("argSearchCategory", searchCategory)
        allowSelection = state.getBoolean("argAllowSelection", allowSelection)
        searchText = state.getString("argSearchText", searchText) ?: ""
        pendingSearch = searchText
        state.getStringArrayList("argFilters")?.let {
            filters = it.toSet()
            pendingFilters = filters
        }
        state.getStringArrayList("argExcludeFilters")?.let { excludeFilters = it.toSet() }
        state.getStringArrayList("argContentFilters")?.let { contentFilters = it.toSet() }
    }

    /** Parses the filter categories last stored for this search into [searchTask]. */
    fun parseSearchOptions() {
        val json = defaultPrefs().getString(prefsKeySearchOptions, null) ?: return
        val categories = parseFilterCategories(JSONObject(json))
        searchTask = SearchTask(categories)
        isSearchLoaded = categories.isNotEmpty()
    }

    /**
     * Has [callback] told whether the filter categories are at hand: parsed, stored or, failing
     * both, loaded from the search server now.
     */
    fun loadSearchOptions(callback: (Boolean) -> Unit) {
        if (searchTask == null)
            parseSearchOptions()
        if (isSearchLoaded) {
            callback(true)
            return
        }
        val activity = hostActivity ?: return callback(false)
        FirestarterK(activity.lifecycleScope, "api/search/options?type=${searchType.lowercase()}", ApiUrls.searchHost) { response ->
            val result: JSONObject? = response.result
            if (result != null) {
                defaultPrefs().edit().putString(prefsKeySearchOptions, result.toString()).apply()
                parseSearchOptions()
            }
            callback(isSearchLoaded)
        }
    }

    /** The marketplace search for page [page] of [pageSize] items found by [query], with the filters applied. */
    fun searchUrl(query: String, pageSize: Int, page: Int): String =
        "business/marketplace/search/$searchType?query=${Uri.encode(query)}&page=$page&per_page=$pageSize" +
            searchCategory.let { if (it.isNullOrEmpty()) "" else "&category=${Uri.encode(it)}" } +
            filterParameter("filters", filters) + filterParameter("exclude", excludeFilters) + filterParameter("content", contentFilters)

    /** Applies the picked search and filters, searched by [query], and loads the list again. */
    fun applySearchOptions(query: String = searchQuery) {
        searchQuery = query
        searchText = pendingSearch
        filters = pendingFilters
        refreshFromNetwork()
    }

    /** Clears an applied search on back; false when there is none. */
    fun onBackPressed(): Boolean {
        if (searchCategory != null || filters.isEmpty() && searchText.isEmpty())
            return false
        pendingSearch = ""
        pendingFilters = emptySet()
        applySearchOptions()
        return true
    }

    /** Applies the filters picked in the search options panel ("cmdApplySearchOptions", the filter keys in [CommandEvent.elements]). */
    fun onEventMainThread(event: CommandEvent) {
        if (event.command == "cmdApplySearchOptions" && (event.targetHashCode == 0 || event.targetHashCode == hashCode())) {
            pendingFilters = event.elements?.map { it.toString() }?.toSet() ?: pendingFilters
            event.text?.let { pendingSearch = it }
            applySearchOptions()
        }
    }

    /** The filter categories that the search server offers for one search. */
    class SearchTask(val categories: List<FilterCategory>)

    /** A filter category, [key] and [name], with the [values] the user may pick. */
    data class FilterCategory(val key: String, val name: String, val values: List<String>)
}

private val SearchOptions.prefsKeySearchOptions: String
    get() = "prefsKeySearchOptions_${searchType}"

private fun filterParameter(name: String, values: Set<String>): String =
    if (values.isEmpty()) "" else "&$name=" + Uri.encode(values.sorted().joinToString(","))

/** The categories of an answer: "filters", each with a "key", a "name" and its "values". */
private fun parseFilterCategories(joOptions: JSONObject): List<SearchOptions.FilterCategory> {
    val jaFilters = joOptions.optJSONArray("filters") ?: JSONArray()
    return (0 until jaFilters.length()).mapNotNull { i ->
        val jo = jaFilters.optJSONObject(i) ?: return@mapNotNull null
        val jaValues = jo.optJSONArray("values") ?: JSONArray()
        SearchOptions.FilterCategory(
            jo.optString("key"),
            jo.optString("name", jo.optString("key")),
            (0 until jaValues.length()).map { jaValues.optString(it) }
        )
    }
}
