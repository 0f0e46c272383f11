package com.dorderio.app.fragments

import android.os.Bundle
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.args

/** A screen of tabs, one page per entry of [tabs] (its screen and title), each page getting this screen's "arg" arguments. */
abstract class TabbedScreen : PagerScreenFragment() {

    abstract val tabs: List<Pair<ScreenInfo, Int>>

    override val isTabLayoutEnabled get() = true

    override fun setUpViews(savedInstanceState: Bundle?) {
        if (pages.isEmpty())
            tabs.forEach { (page, titleRes) -> addPage(page, titleRes, 0, 0, null, -1) }
        super.setUpViews(savedInstanceState)
    }

    override fun onPageAdded(position: Int, page: ScreenInfo, fragment: ScreenFragment) {
        val passed = Bundle(arguments ?: return)
        passed.keySet().filterNot { it.startsWith("arg") }.forEach(passed::remove)
        fragment.args.putAll(passed)
    }
}
