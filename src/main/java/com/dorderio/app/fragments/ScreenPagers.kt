package com.dorderio.app.fragments

import com.dorderio.app.Dorderio
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment

// The pager that shows a screen, the screen that an activity shows and the limits of the list
// screens, as the list screens of this package ask for them.

/** The pager that shows this screen as one of its pages, if any. */
val ScreenFragment.pager: PagerHost? get() = parentPager

/** The position of this screen in its pager. */
val ScreenFragment.pagerIndex: Int get() = pageIndex

/** The page that the pager shows now. */
val PagerHost.currentIndex: Int get() = currentPage

/** The pager's pages. */
val PagerHost.pageList: List<Any> get() = pages

/** The pager's screens, by page. */
val PagerHost.screens get() = fragments

/** The screen that the activity shows in its content. */
val ToolbarActivity.currentScreen: ScreenFragment? get() = contentFragment

/** The visibility of the activity's main progress view. */
val ToolbarActivity.progressVisibility: Int get() = mainProgressVisibility

/** Refreshes the screen: its list when it is one, else through its own refresh step. */
fun ScreenFragment.refresh() = (this as? Recycler<*>)?.refresh() ?: onRefresh()

/** The number of items that list screens take to fill a page. */
val Dorderio.Companion.pageSize: Int get() = 30

/** The most photos that the grid service arranges in one grid. */
val Dorderio.Companion.serverSupportedFiles: Int get() = 9
