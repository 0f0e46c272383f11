/*
 * Scrolls the tab strip to the current page with zero offset, and does nothing when tabLayout is
 * null.
 */
package com.dorderio.core.base

internal class PagerScrollToCurrentTab(private val pager: Pager) : () -> Unit {
    override fun invoke() {
        pager.tabLayout?.setScrollPosition(
            pager.currentPage,
            0f,
            false
        )
    }
}
