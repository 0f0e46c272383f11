/*
 * Connects a toolbar SearchView to the Searchable currently on screen, which is the activity's
 * content fragment or the screen fragment's child screen. setupMenu, reached through
 * onPrepareSearchMenu, binds the menu items and SearchView through the abstract setters, registers
 * this object as query, expand and suggestion listener, and restores a saved query. Typed text
 * goes through onQueryTextChange to the Searchable and, after a 200 ms delay, into a suggestion
 * adapter. Picked suggestions and submits go through submitQuery, which stores the query and syncs
 * the view. Collapsing clears an active query and puts the toolbar progress visibility back.
 */
package com.dorderio.core.util

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import com.solrelix.dorderio.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.string
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.view.ArrayAdapterSearchView
import com.dorderio.core.view.SearchSuggestionAdapter

// region Helper for dynamic SearchView attachment to Searchable's
interface Search : SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener, SearchView.OnSuggestionListener {
    /**
     * False when the implementer is neither a ToolbarActivity nor a ScreenFragment, or has no
     * content fragment or child screen.
     */
    fun isSearchEnabled() = ((this as? ToolbarActivity)?.contentFragment ?: (this as? ScreenFragment)?.childScreen)?.canSearch == true

    fun getSearchable(): Searchable? = ((this as? ToolbarActivity)?.contentFragment ?: (this as? ScreenFragment)?.childScreen) as? Searchable

    fun collapseSearch(item: MenuItem): Boolean {
        val menuProgress = this as? ToolbarActivity
        val hiddenProgressBefore = menuProgress?.mainProgressVisibility
        // A non-empty current query on the Searchable means a search is active, so it is cleared
        // by submitting null.
        val wasInProgress = getSearchable()?.currentQuery().isNullOrEmpty() == false
        if (wasInProgress)
            onQueryTextSubmit(null)

        // Restore the progress visibility from before, unless it went from gone to invisible
        hiddenProgressBefore?.let {
            // The check is deferred to a later pass so that it sees the visibility the collapse
            // and the null submit leave behind.
            runDelayed(0) {
                val nextValue = (this as? ToolbarActivity)?.mainProgressVisibility

                if (hiddenProgressBefore != nextValue)
                    when {
                        // Only a change from GONE to INVISIBLE is kept. For example, VISIBLE to
                        // GONE is reverted to VISIBLE, while GONE to INVISIBLE stays INVISIBLE.
                        hiddenProgressBefore != View.GONE || nextValue != View.INVISIBLE -> {
                            (this as? ToolbarActivity)?.mainProgressVisibility = hiddenProgressBefore
                        }
                    }
            }
        }

        return getSearchable()?.onMenuItemActionCollapse(item) ?: true
    }

    fun expandSearch(item: MenuItem): Boolean {
        // Focus is requested after posting, once the expanded SearchView is attached.
        getSearchView()?.post {
            getSearchView()?.let { searchView ->
                searchView.requestFocusFromTouch()
                searchView.requestFocus()
            }
        }

        return getSearchable()?.onMenuItemActionExpand(item) ?: true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Locks on this object, as submitQuery does, so a text change and a submit on the same
        // instance never interleave.
        return synchronized(this) {
            var handled = false
            val query = newText?.trim()?.toString() ?: ""
            setSearchQuery(query)
            val searchable = getSearchable()
            // If the Searchable handles the text itself, no suggestions are loaded.
            handled = searchable?.onQueryTextChange(query) ?: false

            if (!handled && searchable != null) {
                searchable.prepareSearch()

                // Load suggestions after a short delay, only if the query and the searchable haven't changed by then
                runDelayed(200) {
                    // Compares against the stored query, so only the last text typed within 200 ms
                    // loads suggestions. For example, typing "ab" quickly skips the lookup for
                    // "a".
                    if (query == getQuery() && searchable == getSearchable()) {
                        if (getSearchView()?.context != null) {
                            (getSearchView() as? ArrayAdapterSearchView)?.let { view ->
                                searchable.beginSearch(query)
                                // endSearch and the adapter update happen only when searchResults
                                // returns a list.
                                searchable.searchResults(query)?.let { results ->
                                    searchable.endSearch()
                                    view.setAdapter(SearchSuggestionAdapter(view.context, query, results, false))
                                }
                            }
                        }
                    }
                }
            }

            return@synchronized handled
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean

    enum class Submit {
        SUGGESTION, QUERY_FROM_BUTTON, QUERY, NOTHING
    }

    fun onSuggestionSelected(position: Int) {
        val item = getSearchView().let { view ->
            (view as? ArrayAdapterSearchView)?.adapter?.getItem(position)
        }

        // With no item at the position, or no answer from the Searchable, the item is handled as a
        // plain suggestion.
        val submit = item?.let { getSearchable()?.submitActionFor(it) } ?: Submit.SUGGESTION

        when (submit) {
            Submit.SUGGESTION -> {
                // A missing item becomes an empty string, which is not submitted but is still
                // passed to onSuggestionPicked.
                val itemString = item?.toString() ?: ""

                if (itemString.isNotEmpty()) {
                    // Submit the suggestion without any bracketed parts
                    submitQuery(itemString.replace("[\\[({⟨（].*?[])}⟩）]".toRegex(), "").trim(), false)
                }

                getSearchable()?.onSuggestionPicked(itemString)
            }

            Submit.QUERY -> {
                // Resubmits the text already typed, as a non-button submit.
                submitQuery(getQuery(), false)
            }

            Submit.QUERY_FROM_BUTTON -> {
                // Goes through the implementer's own onQueryTextSubmit instead of submitQuery.
                onQueryTextSubmit(getQuery())
            }

            else -> {}
        }
    }

    fun getQuery(): String

    fun setSearchQuery(query: String)

    fun getSearchView(): SearchView?

    fun setSearchView(searchView: SearchView)

    fun submitQuery(query: String?, fromButton: Boolean): Boolean {
        return synchronized(this) {
            val query = query?.trim()?.toString() ?: ""
            setSearchQuery(query)
            val searchable = getSearchable()
            // Resubmitting the query the Searchable already holds is not handled and does not
            // reach the Searchable. fromButton chooses onButtonSubmit over onQueryTextSubmit.
            val handled = (searchable?.currentQuery() != query && searchable?.let { if (fromButton) it.onButtonSubmit(query) else it.onQueryTextSubmit(query) } == true)

            if (handled) {
                // Collapses the view to its icon and shows the query without submitting again,
                // since the submit flag is false.
                getSearchView()?.let { view ->
                    view.isIconified = true
                    view.setQuery(query, false)
                }
            }

            // Focus is cleared in every case, handled or not.
            getSearchView()?.clearFocus()

            handled
        }
    }

    fun getPlaceholderMenuItem(): MenuItem?

    fun setPlaceholder(item: MenuItem?)

    fun setSearchAction(item: MenuItem?)

    fun getSearchMenuItem(): MenuItem?

    /**
     * Prepares the search menu.
     *
     * @param hint The resource ID of a `String` value indicating the query hint for the [SearchView] in the menu.
     */
    fun onPrepareSearchMenu(showSearch: Boolean, menu: Menu, hint: Int = android.R.string.search_go, toDescribeMenuItem: String? = null, toDescribeField: String? = null): Boolean

    /**
     * Attaches the search and placeholder menu items and the [SearchView] inside them to this listener, and restores the current query of
     * the [Searchable], if any.
     */
    fun setupMenu(showSearch: Boolean, menu: Menu, hint: Int, toDescribeMenuItem: String?, toDescribeField: String?) {
        // Both items must be stored before the getters below are used, since those read what these
        // setters keep.
        setPlaceholder(menu.findItem(R.id.placeholder))
        setSearchAction(menu.findItem(R.id.search))

        if (toDescribeMenuItem != null && getSearchMenuItem() != null) {
            MenuItemCompat.setContentDescription(getSearchMenuItem()!!, toDescribeMenuItem)
        }

        // Items whose action view is not a SearchView get no query listener, hint or suggestion
        // listener.
        val searchView = getSearchMenuItem()?.actionView as? SearchView
        searchView?.let {
            setSearchView(it)

            searchView.layoutParams = ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // The hint resource defaults to android.R.string.search_go through
            // onPrepareSearchMenu.
            searchView.queryHint = string(hint)

            toDescribeField?.let {
                searchView.findViewById<View>(R.id.search_src_text)?.contentDescription = toDescribeField
            }

            searchView.setOnQueryTextListener(this@Search)
        }

        getSearchMenuItem()?.setOnActionExpandListener(this)

        // Show the search item only for an available [Searchable], otherwise the placeholder if search is enabled
        val searchable = getSearchable()?.takeIf { it.isAvailable }
        // Searchables that report isAvailable false are treated as absent, which hides the search
        // item.
        getSearchMenuItem()?.isVisible = searchable != null
        getPlaceholderMenuItem()?.isVisible = searchable == null && isSearchEnabled()

        getSearchView()?.setOnSuggestionListener(this)

        // If we do allow a search, then try to restore the search state
        if (searchable == null) {
            // Without an available Searchable, any pending query is cleared.
            onQueryTextSubmit(null)
        } else if (searchable.currentQuery().isNotEmpty()) {
            // Expanding before setting the query makes the restored text appear in the open field.
            getSearchMenuItem()?.expandActionView()

            getSearchView()?.run {
                if (isIconified)
                    isIconified = false

                setQuery(searchable.currentQuery(), false)
                // Clearing focus after restoring the query keeps the field from taking focus.
                clearFocus()
            }
        }
    }
}
// endregion
