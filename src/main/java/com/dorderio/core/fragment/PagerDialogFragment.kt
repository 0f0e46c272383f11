/*
 * Holds the state of a ViewPager with optional tabs and shows it in a native dialog that is as
 * wide as its parent and as tall as its content, while the paging behaviour comes from PagerHost's
 * default methods. Page requests made before the fragment is ready are stored in pendingIndex or
 * pendingPage. onResume applies them after the next global layout of the pager. The first page is
 * always read from the "first_page" argument, defaulting to -1.
 */
package com.dorderio.core.fragment

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.solrelix.dorderio.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.base.backgroundColor
import com.dorderio.core.util.ViewColorUtils
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.isReady
import com.dorderio.core.util.onGlobalLayout
import com.google.android.material.tabs.TabLayout

/** Hosts a ViewPager with optional tabs in a native dialog that wraps its content height. */
abstract class PagerDialogFragment : DialogScreenFragment(), PagerHost {
    final override var toolbarActivity: ToolbarActivity? = null
    override var currentPage = 0
    final override var firstPage = 0
    final override var offscreenPageLimit = 0
    final override var isSwipeEnabled = false
    final override var isTabLayoutEnabled = false
    final override var isTabsLaidOut = false
    final override var isCanScroll = false
    /**
     * Holds a page requested through selectPage(ScreenInfo) before the fragment was ready; cleared
     * once applied.
     */
    private var pendingPage = null as ScreenInfo?
    private var pendingIndex = -1
    final override val pages = ArrayList<ScreenInfo>()
    final override val fragments = SparseArray<ScreenFragment>()
    private val viewPagerLazy: Lazy<ViewPager> = ViewIdDelegate(this, R.id.vp)
    /**
     * Typed nullable, so layouts may omit the tab bar, and callers use ?. on tabLayout.
     */
    private val tabLayoutLazy: Lazy<TabLayout?> = ViewIdDelegate(this, R.id.tl, true)
    final override val layoutIds = arrayListOf<Int>()
    final override val titles = arrayListOf<String>()
    final override val iconIds = arrayListOf<Int>()
    final override val contentDescriptions = arrayListOf<String>()

    final override val type = DialogScreenFragment.Type.NATIVE

    override val tabLayout get() = tabLayoutLazy.value
    override val viewPager get() = viewPagerLazy.value

    override val layoutId get() = R.layout.fragment_wrap_content_pager

    final override val fragment: Fragment get() = this

    /**
     * initPager runs before the pager is coloured, so the adapter and pages exist first. The tab
     * elevation is zeroed to remove its shadow.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        initPager(savedInstanceState)

        val color = backgroundColor(this)
        view?.setBackgroundColor(color)

        ViewColorUtils.applyColor(viewPager, color)

        tabLayout?.elevation = 0f
    }

    /**
     * PagerHost pauses its pages before the dialog fragment itself pauses.
     */
    override fun onPause() {
        super<PagerHost>.onPause()

        super<DialogScreenFragment>.onPause()
    }

    /**
     * The dialog resumes first, and the pager resumes only if the dialog has not been dismissed.
     */
    override fun onResume() {
        super<DialogScreenFragment>.onResume()

        if (!dismissed) super<PagerHost>.onResume()

        // For example, selectPage(2, …) before ready stores pendingIndex = 2. Here, after layout,
        // setCurrentItem(2, false) runs and the index is reset to -1. An index takes priority, and
        // pendingPage waits while an index is pending.
        if (!dismissed && (pendingIndex > -1 || pendingPage != null))
            viewPager.onGlobalLayout(this) {
                if (pendingIndex > -1) {
                    setCurrentItem(pendingIndex, false)
                    pendingIndex = -1
                } else {
                    // Reached only when the check above found pendingPage set and no pending
                    // index.
                    selectPage(pendingPage!!)
                    pendingPage = null
                }
            }
    }

    /**
     * Subclasses overriding this must call super so PagerHost still sees visibility changes.
     */
    @CallSuper
    override fun onVisibilityChanged(isVisible: Boolean, isInMultiWindowModeOrResizing: Boolean) {
        super<PagerHost>.onVisibilityChanged(isVisible, isInMultiWindowModeOrResizing)
    }

    override fun setDialogLayout(d: Dialog) {
        // Full width and content height, matching the wrap-content pager layout.
        d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    // PagerHost

    override val pagerAdapter: PagerAdapter get() = viewPager.adapter!!

    override fun createAdapter(): PagerAdapter = ScreenPagerAdapter(this)

    override val tabMode: Int
        get() = 1

    /**
     * Tabs are never placed in a toolbar, and they are not scrollable.
     */
    override val toolbarTabs: TabLayout?
        get() = null

    override val tabsInToolbar: Boolean
        get() = false

    override val scrollableTabs: Boolean
        get() = false

    /**
     * The page count is the number of ScreenInfo entries in pages.
     */
    override val count get() = pages.size

    override fun selectPage(index: Int, smoothScroll: Boolean) {
        // Before the fragment is ready, only the index is stored, and smoothScroll is dropped.
        if (isReady(this)) super<PagerHost>.selectPage(index, smoothScroll)
        else pendingIndex = index
    }

    final override fun selectPage(page: ScreenInfo, smoothScroll: Boolean) {
        if (isReady(this)) super<PagerHost>.selectPage(page, smoothScroll)
        else pendingPage = page
    }

    // The first page always comes from the "first_page" argument
    final override fun initPager(savedInstanceState: Bundle?, passedFirstPage: Int) =
        super<PagerHost>.initPager(savedInstanceState, arguments?.getInt("first_page", -1) ?: -1)

    /**
     * Pager state is written after the base fragment's state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        saveState(outState)
    }

    /**
     * Relays the pager layout after a configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        refreshLayout()
    }

    /**
     * Tab reselection and pager scroll callbacks are ignored here.
     */
    override fun onTabReselected(position: Int) = Unit

    override fun onPageScrollStateChanged(state: Int) = Unit

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
}
