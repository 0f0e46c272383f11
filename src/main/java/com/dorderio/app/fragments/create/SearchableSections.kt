package com.dorderio.app.fragments.create

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.model.Campaign
import com.dorderio.core.base.delayed
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.resFormat
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Search
import com.dorderio.core.view.Suggestions

/**
 * A list of template sections ([T]) built from the cached template groups, refreshed from the
 * back-end and searched from the toolbar: a query is offered as suggestions of the screen's own
 * actions, the matching groups ("CAMPAIGN" + key) and formats ("FORMAT" + key), and a search of all
 * templates.
 */
interface SearchableSections<T> : Recycler<T>, SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
    /** Whether the toolbar's search field is open. */
    var searchExpanded: Boolean

    /** The query last typed, as it was submitted or picked. */
    var searchQuery: String

    /** The text in the search field, as the user typed it. */
    var searchQueryText: String

    fun getFragment(): ScreenFragment

    val showsToolbar: Boolean get() = false

    val isSearchEnabled: Boolean get() = true

    /** True when no template group is cached to build the sections from. */
    val isCacheEmpty: Boolean

    /** True when the screen shows its empty state instead of sections. */
    val isEmptyState: Boolean get() = isCacheEmpty

    /** The sections to show, built from what is cached. */
    fun buildSections(): List<T>

    /** The suggestions offered for [query]. */
    fun buildSearchItems(query: String): List<Any?>

    /**
     * The suggestions for [query]: [recommended] first, then each group of [groups] whose title
     * holds the query, then (with [includeFormats]) each of their formats whose name or title holds
     * it, then a search of all templates.
     */
    fun buildSearchResults(query: String, groups: List<Campaign>, recommended: List<Any>, includeFormats: Boolean): List<Any?> {
        val text = query.trim()
        val results = mutableListOf<Any?>()
        results.addAll(recommended)
        if (text.isEmpty()) return results

        groups.filter { it.title?.contains(text, ignoreCase = true) == true }.forEach { group ->
            results.add(Suggestions.Suggestion("CAMPAIGN${group.key}", group.title.orEmpty()))
        }

        if (includeFormats) {
            val keys = mutableSetOf<String>()
            groups.flatMap { it.formats }.forEach { format ->
                val label = format.title.ifEmpty { format.name }
                if (label.contains(text, ignoreCase = true) && keys.add(format.key))
                    results.add(Suggestions.Suggestion("FORMAT${format.key}", label))
            }
        }

        results.add(Suggestions.Suggestion("SEARCH_ALL_TEMPLATES", resFormat(R.string.search_s_in_all_templates, "'$text'")))
        return results
    }

    /** What picking [item] among the suggestions does. */
    fun onSearchSubmit(item: Any?): Search.Submit = defaultSearchSubmit(item)

    /**
     * A search of all templates submits the query; any other pick is handled as a suggestion, its
     * text becoming the query.
     */
    fun defaultSearchSubmit(item: Any?): Search.Submit {
        if ((item as? Suggestions.Suggestion)?.key == "SEARCH_ALL_TEMPLATES") {
            onQueryTextSubmit(searchQuery)
            return Search.Submit.NOTHING
        }
        return Search.Submit.SUGGESTION
    }

    fun onSearchTextSubmitted(query: String)

    fun onSearchQueryTextChanged(query: String?)

    /** Keeps the typed text and tells the screen. */
    fun onSearchQueryChanged(newText: String?) {
        val text = newText.orEmpty()
        searchQueryText = text
        searchQuery = text.trim()
        onSearchQueryTextChanged(newText)
    }

    /** On start, the field shows the query the screen was searching for. */
    fun onSearchStart() {
        if (searchQueryText.isEmpty()) searchQueryText = searchQuery
    }

    /** On resume with the field closed, the query is dropped. */
    fun onSearchResume() {
        if (!searchExpanded) {
            searchQuery = ""
            searchQueryText = ""
        }
    }

    /** Shows the sections again from what is cached. */
    fun reloadItems() = updateItems(buildSections())

    /** Loads the template groups from the back-end; [voluntaryRefresh] when the user asked for it. */
    fun refreshFromNetwork(voluntaryRefresh: Boolean) = refreshDefault()

    /** Ends a refresh: the progress goes and the empty state follows the sections. */
    fun refreshDefault() {
        hideLoading()
        updateEmptyView()
    }

    /** Refreshes the sections from the back-end. */
    fun onRefreshSections() = refreshFromNetwork(true)

    /** The first page is the sections from the cache; the back-end is asked for fresh ones after. */
    override fun fetchItems(offset: Int): List<T>? {
        if (offset != 0) return emptyList()
        delayed(0L) { if (isActive()) onRefreshSections() }
        return buildSections()
    }

    override fun setUpLayout() = initRecycler()

    /** Gives the list its layout manager. */
    fun initRecycler() = initRecyclerDefault()

    fun initRecyclerDefault() = super.setUpLayout()

    val layoutManagerDefault: RecyclerView.LayoutManager? get() = recyclerView.layoutManager

    /** Shows or hides the list's loading progress. */
    fun setLoadingVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) showLoading() else hideLoading()
    }

    /** Puts [item] into the list at [index], or at its end when the index is out of range. */
    fun insertItem(index: Int, item: T) = add(if (index in 0..items.size) index else items.size, item)

    fun clearViewCache()

    fun findViewCached(id: Int): View?

    // Resuming and tearing down the view are the screen's own steps, which its fragment class
    // implements, so that a call to super reaches that class alone.
    override fun onResume()

    override fun onDestroyView()

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        searchExpanded = true
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        searchExpanded = false
        return true
    }
}
