/*
 * Saves the selected pager page in user preferences under a key built from tabName and restores it
 * as savedTab.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.PagerActivity
import com.dorderio.core.base.putInt
import com.dorderio.core.util.toAnalyticsValue
import kotlin.math.max

abstract class PersistentPagerActivity : PagerActivity() {

    /**
     * Used only when nothing is saved, through max(pageIndex, defaultTab); for example, max(0, 2)
     * restores tab 2.
     */
    open val defaultTab: Int = 0

    override var pageIndex: Int = super.pageIndex

    // The last selected tab is remembered per tab name
    override val savedTab: Int get() = userPrefs().getInt("prefsKeyLastTabFor_$tabName", max(pageIndex, defaultTab))

    abstract val tabName: String

    override fun onPageSelected(position: Int) {
        // Compared before super runs, while selectedPage still holds the old page, so reselecting
        // logs no event.
        if (position != selectedPage)
            Analytics.event("Switched $tabName tab", mapOf("tab" to pages[position].getName().toAnalyticsValue()))

        super.onPageSelected(position)

        userPrefs().putInt("prefsKeyLastTabFor_$tabName", position)
    }
}
