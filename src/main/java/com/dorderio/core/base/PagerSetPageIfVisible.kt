/*
 * Moves the ViewPager to the stored page when the pager has no fragment, or when CoreUtils.isReady
 * accepts that fragment.
 */
package com.dorderio.core.base

import com.dorderio.core.util.CoreUtils

internal class PagerSetPageIfVisible(private val pager: Pager, private val page: Int) : () -> Unit {
    override fun invoke() {
        val fragment = pager.asFragment()
        if (fragment == null || CoreUtils.isReady(fragment))
            pager.pager.currentItem = page
    }
}
