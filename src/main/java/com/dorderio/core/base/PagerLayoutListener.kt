/*
 * After a ViewPager layout, calls pager.afterPagerLayout through delayed(10L) rather than calling
 * it immediately.
 */
package com.dorderio.core.base

import androidx.viewpager.widget.ViewPager

internal class PagerLayoutListener(private val pager: Pager) : (ViewPager) -> Unit {
    override fun invoke(it: ViewPager) {
        delayed(10L) {
            pager.afterPagerLayout()
        }
    }
}
