package com.dorderio.core.util

import android.view.MenuItem

/** A screen that the toolbar's search filters: [Search] hands it the user's queries and picks. */
interface Searchable {
    /** Whether search is offered on this screen now. */
    val isAvailable: Boolean get() = true

    /** The query the screen shows results for, empty when none. */
    fun currentQuery(): String

    /** True when the screen handled the change itself, so no suggestions are loaded. */
    fun onQueryTextChange(query: String): Boolean = false

    fun onQueryTextSubmit(query: String): Boolean

    fun onButtonSubmit(query: String): Boolean = onQueryTextSubmit(query)

    fun onMenuItemActionExpand(item: MenuItem): Boolean = true

    fun onMenuItemActionCollapse(item: MenuItem): Boolean = true

    fun prepareSearch() {}

    fun beginSearch(query: String) {}

    /** Suggestions for [query], null when there are none to show. */
    fun searchResults(query: String): List<Any>? = null

    fun endSearch() {}

    /** What picking [item] among the suggestions does; null treats it as a suggestion. */
    fun submitActionFor(item: Any): Search.Submit? = null

    fun onSuggestionPicked(suggestion: String) {}
}
