/*
 * Hosts a ViewPager of child screens inside a screen fragment, using the PagerHost defaults for
 * pager setup, tabs, state saving and lifecycle. Child fragments are tracked in a SparseArray
 * keyed by page position, which ScreenPagerAdapter fills as it creates, restores and destroys
 * pages. Visibility, appear, back presses and app bar offsets are forwarded from this fragment to
 * those children. Page selections made before the pager is ready are stored and applied in
 * onResume after the pager's next layout pass.
 */
package com.dorderio.core.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import androidx.annotation.CallSuper
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.solrelix.dorderio.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.addLayoutListener
import com.dorderio.core.util.isReady
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

abstract class PagerScreenFragment : ScreenFragment(), PagerHost {

    // The activity that holds the screen, read when asked (it was never set as a field).
    final override val toolbarActivity: ToolbarActivity? get() = activity as? ToolbarActivity

    // region Properties
    override val viewPager: ViewPager by ViewIdDelegate(this, R.id.vp)

    override val tabLayout: TabLayout? by ViewIdDelegate(this, R.id.tl, optional = true)

    override var offscreenPageLimit: Int = 0

    final override var currentPage: Int = 0

    final override var firstPage: Int = 0

    final override var isCanScroll: Boolean = false

    final override var isSwipeEnabled: Boolean = false

    final override var isTabsLaidOut: Boolean = false

    final var isReloadOnResume = false

    // Page requested before the pager was ready, selected after the next layout
    private var pendingPage: ScreenInfo? = null

    /**
     * Position requested before the pager was ready; -1 means none is pending.
     */
    private var pendingPosition = -1

    /**
     * Filled and emptied by ScreenPagerAdapter, so it holds only the pages the adapter currently
     * has instantiated.
     */
    final override val fragments = SparseArray<ScreenFragment>()

    final override val pages = mutableListOf<ScreenInfo>()

    final override val contentDescriptions = mutableListOf<String>()

    final override val titles = mutableListOf<String>()

    final override val layoutIds = mutableListOf<Int>()

    final override val iconIds = mutableListOf<Int>()
    // endregion

    // region Overrides
    override fun layoutId(): Int = when {
        // With tabs disabled the plain pager layout is used whatever isFixedTabs says; only with
        // tabs enabled does isFixedTabs choose between the two tab layouts.
        !isTabLayoutEnabled -> R.layout.fragment_pager
        isFixedTabs -> R.layout.fragment_tab_pager_fixed
        else -> R.layout.fragment_tab_pager
    }

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        // The lookup yields null when the current page has no instantiated fragment, and then
        // nothing is forwarded.
        fragments[currentPage]?.userVisibleHint = isVisibleToUser
        if (isVisibleToUser && !isTabsLaidOut && hasToolbar) {
            onBeforeLeave { parentPager?.pagerTheme == 0 }
        }
    }

    override val hasToolbar: Boolean get() = false

    override val hasAppBar: Boolean get() = false

    override val isTabLayoutEnabled: Boolean get() = false

    override val pagerTheme: Int get() = 1

    override val toolbarTabs: TabLayout? get() = null

    override fun setUpViews(savedInstanceState: Bundle?) = initPager(savedInstanceState)

    /**
     * The passed first page is ignored: the "first_page" argument is used instead, and -1 is
     * passed when it or the arguments bundle is missing.
     */
    final override fun initPager(savedInstanceState: Bundle?, passedFirstPage: Int) =
        super<PagerHost>.initPager(savedInstanceState, arguments?.getInt("first_page", -1) ?: -1)

    @CallSuper
    override fun setupTabs(forceLayout: Boolean, animate: Boolean) = super<PagerHost>.setupTabs(forceLayout, animate)

    override fun appear() {
        super<ScreenFragment>.appear()
        // Only a top-level pager forwards appear to its current child.
        if (parentScreen == null)
            fragments[currentPage]?.appear()
    }

    override fun hasSwipeRefresh() = true

    override fun onRefresh() = refresh()

    override fun onBackPressed(): Boolean =
        super<ScreenFragment>.onBackPressed() || fragments[currentPage]?.onBackPressed() ?: false

    override fun onUpPressed(): Boolean = super<ScreenFragment>.onUpPressed() || super<PagerHost>.onUpPressed()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super<ScreenFragment>.onConfigurationChanged(newConfig)
        this.refreshLayout()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        super<ScreenFragment>.onOffsetChanged(appBarLayout, verticalOffset)
        // Every instantiated child, not only the current one, gets the new app bar offset.
        fragments.forEach { _, fragment -> fragment.onOffsetChanged(appBarLayout, verticalOffset) }
    }

    override val pagerAdapter: PagerAdapter get() {
        // Must only be read after an adapter is attached to the pager, or the non-null assertion
        // throws.
        return viewPager.adapter!!
    }

    override fun createAdapter(): PagerAdapter = ScreenPagerAdapter(this)

    override fun selectPage(page: Int, smoothScroll: Boolean) {
        // When not ready, only the last requested position is kept, and smoothScroll is dropped.
        if (isReady) super<PagerHost>.selectPage(page, smoothScroll)
        else pendingPosition = page
    }

    final override fun selectPage(page: ScreenInfo, smoothScroll: Boolean) {
        if (isReady) super<PagerHost>.selectPage(page, smoothScroll)
        else pendingPage = page
    }

    final override val fragment: Fragment get() = this@PagerScreenFragment

    override val count: Int get() = pages.size

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    override fun onPageScrollStateChanged(state: Int) = Unit

    override fun onTabReselected(position: Int) = Unit

    override fun onSaveInstanceState(outState: Bundle) {
        super<ScreenFragment>.onSaveInstanceState(outState)
        this@PagerScreenFragment.saveState(outState)
    }

    override fun onResume() {
        super<ScreenFragment>.onResume()

        if (!detached)
            super<PagerHost>.onResume()

        // Example: selectPage(2) before the pager is ready stores 2; here, after the next layout,
        // page 2 is set without animation and the pending value goes back to -1. A pending
        // position wins over a pending ScreenInfo, which is applied only when no position is
        // stored.
        if (!detached && (pendingPosition > -1 || pendingPage != null))
            viewPager.addLayoutListener(this, null) {
                val position = pendingPosition

                if (position > -1) {
                    setCurrentItem(position, false)
                    pendingPosition = -1
                } else {
                    selectPage(pendingPage!!)
                    pendingPage = null
                }
            }
    }

    override fun onPause() {
        // Runs in the reverse order of onResume, so PagerHost's pause runs while the fragment has
        // not yet passed through its own onPause.
        super<PagerHost>.onPause()
        super<ScreenFragment>.onPause()
    }
    // endregion

}
