/*
 * Hosts a set of swipeable screens in a ViewPager inside the toolbar activity, fulfilling
 * PagerHost mostly by calling its default members through super<PagerHost>.
 * ToolbarActivity.onCreate sets the layout from getLayoutResource and then calls createView, which
 * sets up the pager through initPager. Page fragments are kept by position. The current one is
 * told when the activity is shown, gets back presses after the container screen, and follows the
 * app bar's offset. pageIndex mirrors the current page after init and after each selection.
 */
package com.dorderio.core.activity

import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.annotation.CallSuper
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.ScreenPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import kotlin.LazyThreadSafetyMode
import com.solrelix.dorderio.R

/**
 * Resume and pause run both ToolbarActivity's and PagerHost's bodies. needsRestore combines both
 * answers.
 */
abstract class PagerActivity : ToolbarActivity(), PagerHost {
    /**
     * Looked up once on first read, without locking, so it must first be read on the main thread
     * after setContentView. The !! throws if the layout has no R.id.vp view.
     */
    override val viewPager: ViewPager by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ViewPager>(R.id.vp)!!
    }

    /**
     * Null when the layout has no R.id.tl view or that view is not a TabLayout.
     */
    override val tabLayout: TabLayout? by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.tl) as? TabLayout
    }

    final override val toolbarActivity: ToolbarActivity get() = this

    /**
     * Null because the pager's host is this activity itself, as toolbarActivity returns this.
     */
    final override val fragment: Fragment? = null

    /**
     * Throws until the pager has an adapter set.
     */
    override val pagerAdapter: PagerAdapter get() = viewPager.adapter!!

    override var firstPage = 0

    final override var currentPage = 0

    final var previousPage = 0

    final override var isCanScroll = false

    final var isFirstLoad = false

    final var isFirstResume = false

    final override var isTabsLaidOut = false

    /**
     * Page fragments keyed by position; the one at currentPage is read when shown and on back
     * press.
     */
    final override val fragments = SparseArray<ScreenFragment>()

    final override val pages: MutableList<ScreenInfo> = mutableListOf()
    final override val titles: MutableList<String> = mutableListOf()
    final override val iconIds: MutableList<Int> = mutableListOf()
    final override val layoutIds: MutableList<Int> = mutableListOf()
    final override val contentDescriptions: MutableList<String> = mutableListOf()

    override fun onPageChanged(position: Int) {}

    final override fun getPage(position: Int): ScreenInfo? = super<PagerHost>.getPage(position)

    override fun onBeforeLeave(condition: () -> Boolean) = super<PagerHost>.onBeforeLeave(condition)

    override fun selectPage(position: Int, smoothScroll: Boolean) =
        super<PagerHost>.selectPage(position, smoothScroll)

    final override fun addPage(
        page: ScreenInfo,
        titleId: Int,
        iconId: Int,
        layoutId: Int,
        contentDescription: String?,
        position: Int
    ) = super<PagerHost>.addPage(page, titleId, iconId, layoutId, contentDescription, position)

    final override fun addTitledPage(
        page: ScreenInfo,
        title: String,
        iconId: Int,
        layoutId: Int,
        contentDescription: String?,
        position: Int
    ) = super<PagerHost>.addTitledPage(page, title, iconId, layoutId, contentDescription, position)

    override fun saveState(outState: Bundle) = super<PagerHost>.saveState(outState)

    @CallSuper
    override fun onLoadingChanged(animated: Boolean, loading: Boolean) =
        super<PagerHost>.onLoadingChanged(animated, loading)

    override fun bindPageViews(
        position: Int,
        page: View,
        loadingProgressBar: View,
        errorView: (PagerHost, View) -> Unit
    ) = super<PagerHost>.bindPageViews(position, page, loadingProgressBar, errorView)

    override val toolbarTabs: TabLayout? get() = null

    override fun createAdapter(): PagerAdapter = ScreenPagerAdapter(this)

    override fun onRetry() {
        refresh()
    }

    override val isTabLayoutEnabled: Boolean get() = false

    override val isFixedTabs: Boolean get() = super<PagerHost>.isFixedTabs

    /**
     * With the default isTabLayoutEnabled of false, activity_pager is used and isFixedTabs is
     * never read.
     */
    override fun getLayoutResource() = when {
        !isTabLayoutEnabled -> R.layout.activity_pager
        isFixedTabs -> R.layout.activity_tab_pager_fixed
        else -> R.layout.activity_tab_pager
    }

    // The first page is always taken from the launching intent
    final override fun initPager(savedInstanceState: Bundle?, passedFirstPage: Int) {
        // passedFirstPage is ignored; when the intent lacks the extra, -1 is passed on.
        super<PagerHost>.initPager(savedInstanceState, intent.getIntExtra("first_page", -1))
        // Runs after initPager so pageIndex starts at the page it chose.
        pageIndex = currentPage
    }

    final override fun selectPage(page: ScreenInfo, smoothScroll: Boolean) =
        super<PagerHost>.selectPage(page, smoothScroll)

    /**
     * Goes through savedTab, which by default gives PagerHost's start page, so a subclass may
     * override either member.
     */
    override fun getStartPage() = savedTab

    override fun getPageMargin() = super<PagerHost>.getPageMargin()

    override val offscreenPageLimit get() = 1

    override val count get() = pages.size

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {}

    override fun onPageAdded(index: Int, page: ScreenInfo, fragment: ScreenFragment) =
        super<PagerHost>.onPageAdded(index, page, fragment)

    override fun setFragment(index: Int, fragment: ScreenFragment) =
        super<PagerHost>.setFragment(index, fragment)

    override fun onPageSelected(position: Int) {
        super<PagerHost>.onPageSelected(position)
        // Set after PagerHost handled the selection, so pageIndex follows every selection.
        pageIndex = position
    }

    final override fun indexOfPage(page: ScreenInfo) = super<PagerHost>.indexOfPage(page)

    override fun onShown() {
        super.onShown()

        // The current page appears only while no screen sits in the container, as overlayFragment
        // defaults to contentFragment.
        if (overlayFragment == null)
            fragments[currentPage]?.appear()
    }

    override val isSwipeEnabled get() = false

    override fun onPageScrollStateChanged(state: Int) {}

    override fun refreshLayout() = super<PagerHost>.refreshLayout()

    @CallSuper
    override fun createView(savedInstanceState: Bundle?) {
        // Called from ToolbarActivity.onCreate once the layout is set, and again from onPostResume
        // with null when needsRestore is true.
        if (isTabLayoutEnabled)
            tabLayout?.elevation = 0f

        initPager(savedInstanceState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs after super has applied the new configuration.
        refreshLayout()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        super.onOffsetChanged(appBarLayout, verticalOffset)
        // After the container screen, every page fragment gets the offset too.
        fragments.forEach { _, fragment -> fragment.onOffsetChanged(appBarLayout, verticalOffset) }
    }

    override fun onResume() {
        // The activity part resumes first and pauses last, so the pager part runs inside its
        // resumed span.
        super<ToolbarActivity>.onResume()
        super<PagerHost>.onResume()
    }

    override fun onPause() {
        super<PagerHost>.onPause()
        super<ToolbarActivity>.onPause()
    }

    /**
     * True from either part makes onPostResume rebuild the views through createView(null).
     */
    override fun needsRestore() = super<ToolbarActivity>.needsRestore() || super<PagerHost>.needsRestore()

    override fun handleBack(updateLayout: Boolean) = super<PagerHost>.handleBack(updateLayout)

    /**
     * The container's screen gets back first; the current page's fragment gets it only when that
     * screen does not handle it, and the result is false when neither does.
     */
    override fun handleBackPress(): Boolean =
        super.handleBackPress() || fragments[currentPage]?.onBackPressed() == true

    override fun next() = super<PagerHost>.next()
    override fun previous() = super<PagerHost>.previous()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Pager state is written after the activity's own state.
        saveState(outState)
    }

    override fun refresh() = super<PagerHost>.refresh()

    /** The page shown, as the pages read it: kept as the user goes between them. */
    open var pageIndex: Int = 0

    /** The page that the pager starts on when nothing was saved or passed. */
    open val savedTab: Int get() = super<PagerHost>.getStartPage()

    /** The page selected until a new selection is told. */
    val selectedPage: Int get() = currentPage
}
