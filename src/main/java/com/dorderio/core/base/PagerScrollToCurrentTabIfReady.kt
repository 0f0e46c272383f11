/*
 * Scrolls the tab strip to the current page. In left-to-right layouts it skips this while loading
 * or on early pages.
 */
package com.dorderio.core.base

internal class PagerScrollToCurrentTabIfReady(private val pager: Pager) : () -> Unit {
    override fun invoke() {
        // Integer division: with pageLimit 5 the bound is 2, so pages 0 and 1 are skipped.
        // Right-to-left layouts always scroll.
        if ((pager.isLoading || pager.currentPage < (pager.pageLimit / 2)) && !ColorHelper.isRtl())
            return

        pager.tabLayout?.setScrollPosition(
            pager.currentPage,
            0f,
            false
        )
    }
}
