package com.dorderio.core.util

import android.os.Bundle

/**
 * A list screen that the toolbar's search filters by [searchQuery]. The query and the picked
 * position ([selectedIndex]) are read from the arguments or the saved state in [onCreateSearch] and
 * kept by [onSaveSearch]; the calls of [Search] go to the list's own hooks.
 */
interface SearchableList : Searchable {
    var searchQuery: String

    /** The position picked in the list; -1 when none. */
    var selectedIndex: Int

    override val isAvailable: Boolean get() = showsSearch()

    /** Whether this list offers search now. */
    fun showsSearch(): Boolean = true

    override fun currentQuery(): String = searchQuery

    /** The user submitted [query] with the search button. */
    fun onSubmitSearch(query: String): Boolean = onQueryTextSubmit(query)

    override fun onButtonSubmit(query: String): Boolean = onSubmitSearch(query)

    /** What picking [item] among the suggestions does. */
    fun getSubmitType(item: Any): Search.Submit = Search.Submit.SUGGESTION

    override fun submitActionFor(item: Any): Search.Submit? = getSubmitType(item)

    /** Suggestions for [query]; null when there are none. */
    fun getSuggestions(query: String): List<Any>? = null

    override fun searchResults(query: String): List<Any>? = getSuggestions(query)

    /** Suggestions are about to be loaded for [query]. */
    fun onSuggestionsRequested(query: String) {}

    override fun beginSearch(query: String) = onSuggestionsRequested(query)

    /** The text in the search field changed to [text]. */
    fun onSearchTextChanged(text: String?) {}

    override fun prepareSearch() = onSearchTextChanged(searchQuery)

    fun onSearchOpened() {}

    fun onSearchClosed() {}

    /** Reads the query and the picked position from the saved state, else from the arguments [args]. */
    fun onCreateSearch(args: Bundle?, savedInstanceState: Bundle?) {
        searchQuery = savedInstanceState?.getString(KEY_SEARCH_QUERY) ?: args?.getString(ARG_SEARCH_QUERY) ?: searchQuery
        selectedIndex = savedInstanceState?.getInt(KEY_SELECTED_INDEX, selectedIndex) ?: selectedIndex
    }

    fun onSaveSearch(outState: Bundle) {
        outState.putString(KEY_SEARCH_QUERY, searchQuery)
        outState.putInt(KEY_SELECTED_INDEX, selectedIndex)
    }

    /** Whether [text] is what [query] asks for: the same words, whatever their case and spacing. */
    fun matchesQuery(text: String, query: String): Boolean = normalized(text) == normalized(query)

    fun matchesSearchQuery(text: String): Boolean = matchesQuery(text, searchQuery)

    /** Leaves search: the query and the picked position are dropped. */
    fun clearSearch() {
        searchQuery = ""
        selectedIndex = -1
        onSearchClosed()
    }

    companion object {
        /** The argument that a screen is opened with to show the results of a query. */
        const val ARG_SEARCH_QUERY = "search_query"
        const val KEY_SEARCH_QUERY = "SEARCH_QUERY"
        const val KEY_SELECTED_INDEX = "SEARCH_SELECTED_INDEX"

        private fun normalized(text: String) = text.trim().split(Regex("\\s+")).joinToString(" ").lowercase()
    }
}
