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
 * A screen or activity that shows [pages] in [pager], with optional tabs: the adapter makes each
 * page's fragment, the host keeps them in [fragments] and follows the current page.
 */
interface PagerHost : ViewPager.OnPageChangeListener {
    val fragment: Fragment?
    val toolbarActivity: ToolbarActivity?
    val pager: ViewPager
    val tabLayout: TabLayout?

    /** Tabs shown in the toolbar in place of [tabLayout], if any. */
    val toolbarTabs: TabLayout?
    var offscreenPageLimit: Int
    var currentPage: Int
    var firstPage: Int
    var isCanScroll: Boolean
    var isSwipeable: Boolean
    var isTabsLaidOut: Boolean
    var isReloadOnResume: Boolean
    val fragments: SparseArray<ScreenFragment>
    val pages: MutableList<ScreenInfo>
    val contentDescriptions: MutableList<String>
    val titles: MutableList<String>
    val titleIds: MutableList<Int>
    val iconIds: MutableList<Int>
    val hasToolbar: Boolean
    val hasAppBar: Boolean
    val hasTabs: Boolean
    val theme: Int
    val count: Int

    /** Fixed tabs share the width; otherwise the tab strip scrolls. */
    val isPagingEnabled: Boolean get() = false

    fun getPagerAdapter(): PagerAdapter
    fun createAdapter(): PagerAdapter

    /** Starts on the saved page, else on [passedFirstPage] when it is one, else on [firstPage]. */
    fun initPager(savedInstanceState: Bundle?, passedFirstPage: Int = -1) {
        currentPage = savedInstanceState?.getInt(KEY_CURRENT_PAGE, -1)?.takeIf { it >= 0 }
            ?: passedFirstPage.takeIf { it >= 0 } ?: firstPage
        pager.offscreenPageLimit = offscreenPageLimit.coerceAtLeast(1)
        pager.adapter = createAdapter()
        pager.addOnPageChangeListener(this)
        pager.setCurrentItem(currentPage, false)
        setupTabs(false, false)
    }

    /** Ties the tabs to the pager, with each page's icon and description; [animate] scrolls to the current tab. */
    fun setupTabs(forceLayout: Boolean, animate: Boolean) {
        val tabs = toolbarTabs ?: tabLayout ?: return
        tabs.visibility = if (hasTabs) View.VISIBLE else View.GONE
        if (!hasTabs) return
        tabs.setupWithViewPager(pager)
        for (i in 0 until tabs.tabCount) {
            val tab = tabs.getTabAt(i) ?: continue
            iconIds.getOrNull(i)?.takeIf { it != 0 }?.let { tab.setIcon(it) }
            contentDescriptions.getOrNull(i)?.let { tab.contentDescription = it }
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) = this@PagerHost.onTabReselected(tab.position)
        })
        tabs.setScrollPosition(currentPage, 0f, animate)
        if (forceLayout) tabs.requestLayout()
        isTabsLaidOut = true
    }

    /** Lays the tabs out once [ready] holds, for tabs that wait on the screen's host. */
    fun onBeforeLeave(ready: () -> Boolean) {
        if (ready()) setupTabs(true, false)
    }

    fun onTabReselected(position: Int)

    /** The current page handles up first. */
    fun onUpPressed(): Boolean = fragments[currentPage]?.onUpPressed() == true

    /** Makes the pages and tabs again, as after a configuration change. */
    fun refreshLayout() {
        pager.adapter?.notifyDataSetChanged()
        setupTabs(true, false)
    }

    fun selectPage(page: Int, smoothScroll: Boolean = true) = pager.setCurrentItem(page, smoothScroll)

    /** Goes to [page] when it is one of [pages]. */
    fun selectPage(page: ScreenInfo, smoothScroll: Boolean = true) {
        pages.indexOf(page).takeIf { it >= 0 }?.let { selectPage(it, smoothScroll) }
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
    }

    fun saveState(outState: Bundle) = outState.putInt(KEY_CURRENT_PAGE, currentPage)

    fun onResume() {
        if (isReloadOnResume) refresh()
    }

    fun onPause() {}

    /** Loads the lists of the pages made so far again. */
    fun refresh() = fragments.forEach { _, f -> (f as? Recycler<*>)?.refresh() }

    /** Told when the adapter makes the fragment of [page] at [position]. */
    fun onPageInserted(position: Int, page: ScreenInfo, fragment: ScreenFragment) {}

    /** Told when the fragment at [position] is made or restored. */
    fun setFragment(position: Int, fragment: ScreenFragment) {}

    companion object {
        const val KEY_CURRENT_PAGE = "pager_current_page"
    }
}
