package com.dorderio.core.base

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/** A view pager with optional tabs, as the pager helpers in this package drive it. */
interface Pager {
    val pager: ViewPager
    val tabLayout: TabLayout?
    val currentPage: Int
    val isLoading: Boolean
    val pageLimit: Int

    fun asFragment(): Fragment?
    fun afterPagerLayout()
}

/** The activity that shows the pager, when it is a toolbar activity. */
val Pager.toolbarActivity: com.dorderio.core.activity.ToolbarActivity?
    get() = asFragment()?.activity as? com.dorderio.core.activity.ToolbarActivity

/** The activity that shows the pager (its [toolbarActivity]). */
val Pager.activity: com.dorderio.core.activity.ToolbarActivity? get() = toolbarActivity
