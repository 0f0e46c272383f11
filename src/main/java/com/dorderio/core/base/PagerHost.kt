package com.dorderio.core.base

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment
import com.google.android.material.tabs.TabLayout

/**
 * A screen, dialog or activity that shows [pages] in [viewPager], with optional tabs: the adapter
 * makes each page's fragment, the host keeps them in [fragments] and follows the current page.
 */
interface PagerHost : ViewPager.OnPageChangeListener {
    val fragment: Fragment?
    val toolbarActivity: ToolbarActivity?
    val viewPager: ViewPager
    val tabLayout: TabLayout?

    /** Tabs shown in the toolbar in place of [tabLayout], if any. */
    val toolbarTabs: TabLayout?
    val offscreenPageLimit: Int
    var currentPage: Int
    var firstPage: Int
    var isCanScroll: Boolean
    val isSwipeEnabled: Boolean
    var isTabsLaidOut: Boolean
    val fragments: SparseArray<ScreenFragment>
    val pages: MutableList<ScreenInfo>
    val contentDescriptions: MutableList<String>
    val titles: MutableList<String>
    val layoutIds: MutableList<Int>
    val iconIds: MutableList<Int>
    val hasToolbar: Boolean get() = false
    val hasAppBar: Boolean get() = false
    val isTabLayoutEnabled: Boolean
    /** The look of the pager's tabs; 0 for the default one. */
    val pagerTheme: Int get() = 0
    val count: Int

    /** Fixed tabs share the width; otherwise the tab strip scrolls. */
    val isFixedTabs: Boolean get() = false

    val scrollableTabs: Boolean get() = !isFixedTabs

    /** The tab layout's mode: [TabLayout.MODE_SCROLLABLE] or [TabLayout.MODE_FIXED]. */
    val tabMode: Int get() = if (scrollableTabs) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED

    /** True when the tabs are [toolbarTabs], shown in the toolbar. */
    val tabsInToolbar: Boolean get() = toolbarTabs != null

    val pagerAdapter: PagerAdapter
    fun createAdapter(): PagerAdapter

    /** The page the pager opens on when nothing was saved or passed. */
    fun getStartPage(): Int = firstPage

    /** Space between pages, in pixels. */
    fun getPageMargin(): Int = 0

    /**
     * Starts on the saved page, else on [passedFirstPage] when it is one, else on [getStartPage].
     */
    fun initPager(savedInstanceState: Bundle?, passedFirstPage: Int = -1) {
        currentPage = savedInstanceState?.getInt(KEY_CURRENT_PAGE, -1)?.takeIf { it >= 0 }
            ?: passedFirstPage.takeIf { it >= 0 } ?: getStartPage()
        viewPager.offscreenPageLimit = offscreenPageLimit.coerceAtLeast(1)
        viewPager.pageMargin = getPageMargin()
        viewPager.adapter = createAdapter()
        viewPager.addOnPageChangeListener(this)
        viewPager.setCurrentItem(currentPage, false)
        setupTabs(false, false)
    }

    /** Ties the tabs to the pager, with each page's icon and description; [animate] scrolls to the current tab. */
    fun setupTabs(forceLayout: Boolean, animate: Boolean) {
        val tabs = toolbarTabs ?: tabLayout ?: return
        tabs.visibility = if (isTabLayoutEnabled) View.VISIBLE else View.GONE
        if (!isTabLayoutEnabled) return
        tabs.tabMode = tabMode
        tabs.setupWithViewPager(viewPager)
        for (i in 0 until tabs.tabCount) {
            val tab = tabs.getTabAt(i) ?: continue
            iconIds.getOrNull(i)?.takeIf { it != 0 }?.let { tab.setIcon(it) }
            contentDescriptions.getOrNull(i)?.let { tab.contentDescription = it }
        }
        // Equal for the same host, so that setting the tabs up again adds no second listener.
        tabs.addOnTabSelectedListener(TabReselectListener(this))
        tabs.setScrollPosition(currentPage, 0f, animate)
        if (forceLayout) tabs.requestLayout()
        isTabsLaidOut = true
    }

    /** Lays the tabs out once [condition] holds, for tabs that wait on the screen's host. */
    fun onBeforeLeave(condition: () -> Boolean) {
        if (condition()) setupTabs(true, false)
    }

    fun onTabReselected(position: Int)

    /** Told each time another page becomes the current one. */
    fun onPageChanged(position: Int) {}

    /** The current page handles up first. */
    fun onUpPressed(): Boolean = fragments[currentPage]?.onUpPressed() == true

    /** Makes the pages and tabs again, as after a configuration change. */
    fun refreshLayout() {
        viewPager.adapter?.notifyDataSetChanged()
        setupTabs(true, false)
    }

    fun selectPage(page: Int, smoothScroll: Boolean = true) = viewPager.setCurrentItem(page, smoothScroll)

    /** Goes to [page] when it is one of [pages]. */
    fun selectPage(page: ScreenInfo, smoothScroll: Boolean = true) {
        indexOfPage(page).takeIf { it >= 0 }?.let { selectPage(it, smoothScroll) }
    }

    /** Goes to the next page, if there is one. */
    fun next() {
        if (currentPage < count - 1) selectPage(currentPage + 1)
    }

    /** Goes to the page before, if there is one. */
    fun previous() {
        if (currentPage > 0) selectPage(currentPage - 1)
    }

    /**
     * Back goes to the current page first, then to the page before; [updateLayout] lays the tabs
     * out again after a page change. False when there was nothing to go back to.
     */
    fun handleBack(updateLayout: Boolean): Boolean {
        if (fragments[currentPage]?.onBackPressed() == true) return true
        if (currentPage <= 0) return false
        previous()
        if (updateLayout) setupTabs(true, true)
        return true
    }

    fun getPage(position: Int): ScreenInfo? = pages.getOrNull(position)

    fun indexOfPage(page: ScreenInfo): Int = pages.indexOf(page)

    /** Adds [page] with the title of [titleId] (0 for none) at [position], or at the end when -1. */
    fun addPage(page: ScreenInfo, titleId: Int, iconId: Int, layoutId: Int, contentDescription: String?, position: Int) {
        val context = toolbarActivity ?: fragment?.context
        val title = if (titleId != 0 && context != null) context.getString(titleId) else ""
        addTitledPage(page, title, iconId, layoutId, contentDescription, position)
    }

    /** Adds [page] at the end, untitled and without an icon. */
    fun addPage(page: ScreenInfo) = addPage(page, 0, 0, 0, null, -1)

    /** The position of [page] among the pages, or -1. */
    fun pageIndex(page: ScreenInfo): Int = indexOfPage(page)

    /** Shows the pages anew after some were added. */
    fun refreshPages() {
        if (viewPager.adapter != null) pagerAdapter.notifyDataSetChanged()
        setupTabs(false, false)
    }

    /** Adds [page] under [title] at [position], or at the end when -1, and shows it in the pager. */
    fun addTitledPage(page: ScreenInfo, title: String, iconId: Int, layoutId: Int, contentDescription: String?, position: Int) {
        val index = if (position in 0..pages.size) position else pages.size
        pages.add(index, page)
        titles.add(index, title)
        iconIds.add(index, iconId)
        layoutIds.add(index, layoutId)
        contentDescriptions.add(index, contentDescription ?: title)
        if (isTabsLaidOut) refreshLayout()
    }

    override fun onPageSelected(position: Int) {
        val changed = position != currentPage
        currentPage = position
        if (changed) onPageChanged(position)
    }

    /** Tells the current page whether it can be seen. */
    fun onVisibilityChanged(isVisible: Boolean, isInMultiWindowModeOrResizing: Boolean) {
        fragments[currentPage]?.let { if (it.isAdded) it.userVisibleHint = isVisible }
    }

    /** Dims the tabs and keeps them from being used while the pages load. */
    fun onLoadingChanged(animated: Boolean, loading: Boolean) {
        val tabs = toolbarTabs ?: tabLayout ?: return
        val alpha = if (loading) 0.5f else 1f
        tabs.isEnabled = !loading
        if (animated) tabs.animate().alpha(alpha) else tabs.alpha = alpha
    }

    /**
     * Shows [loadingProgressBar] until the page at [position] has its screen, then the [page]
     * view; a position with no page gets the error view from [errorView].
     */
    fun bindPageViews(position: Int, page: View, loadingProgressBar: View, errorView: (PagerHost, View) -> Unit) {
        if (getPage(position) == null) {
            loadingProgressBar.visibility = View.GONE
            errorView(this, page)
            return
        }
        val loading = fragments[position] == null
        loadingProgressBar.visibility = if (loading) View.VISIBLE else View.GONE
        page.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    /** Tries the pages again after a failed load. */
    fun onRetry() = refresh()

    /** True while the pager has pages but no adapter to show them, as before its views were set up. */
    fun needsRestore(): Boolean = pages.isNotEmpty() && viewPager.adapter == null

    fun saveState(outState: Bundle) = outState.putInt(KEY_CURRENT_PAGE, currentPage)

    /** Lays the tabs out if that waited until the host came back. */
    fun onResume() {
        if (!isTabsLaidOut && viewPager.adapter != null) setupTabs(true, false)
    }

    fun onPause() {}

    /** Loads the lists of the pages made so far again. */
    fun refresh() = fragments.forEach { _, f -> (f as? Recycler<*>)?.refresh() }

    /** Told when the adapter makes the fragment of [page] at [position]. */
    fun onPageAdded(position: Int, page: ScreenInfo, fragment: ScreenFragment) {}

    /** Told when the fragment at [position] is made or restored. */
    fun setFragment(position: Int, fragment: ScreenFragment) {}

    companion object {
        const val KEY_CURRENT_PAGE = "pager_current_page"

        /** Adds [page] to [host] at the end under the title of [titleId]; [key] names its tab. */
        fun addPageRes(host: PagerHost, page: ScreenInfo, titleId: Int, key: String? = null) =
            host.addPage(page, titleId, 0, 0, key, -1)

        /** Adds [page] to [host] at the end under [title]; [key] names its tab. */
        fun addPageTitle(host: PagerHost, page: ScreenInfo, title: String, key: String? = null) =
            host.addTitledPage(page, title, 0, 0, key, -1)

        /** Where [page] first stands among the pages of [host]; -1 when it is none of them. */
        fun indexOfPage(host: PagerHost, page: ScreenInfo) = host.indexOfPage(page)
    }
}

/** Hands a tab's reselection on to [host]; equal for the same host. */
private data class TabReselectListener(val host: PagerHost) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {}
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) = host.onTabReselected(tab.position)
}
