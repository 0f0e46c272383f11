/*
 * Fills the pager with one untitled page per banner, then lets the pager base set up its views.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.fragment.PagerScreenFragment

/** Tour banners ([banners]), one per page, to swipe through. */
abstract class BannerPager : PagerScreenFragment() {

    abstract val banners: List<ScreenInfo>

    override fun setUpViews(savedInstanceState: Bundle?) {
        // Skipped when pages already exist, so no banner is added twice.
        if (pages.isEmpty())
            banners.forEach { addTitledPage(it, "", 0, 0, null, -1) }
        super.setUpViews(savedInstanceState)
    }
}
