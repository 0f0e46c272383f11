package com.dorderio.core.activity

import android.os.Bundle
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.fragment.ContainerFragment
import com.dorderio.core.fragment.ScreenFragment

/**
 * A tour shown page by page in a pager, that ends on its payment page: [showTourOrPayment] adds the
 * pages, and [setPageArguments] hands each page that is made its arguments.
 */
abstract class TourActivity : PagerActivity() {
    open val layoutRes: Int get() = 0

    /** The toolbar's icon that closes the tour, when [isTourCloseable]. */
    open val closeIconRes: Int get() = 0

    open val backgroundColorRes: Int get() = 0

    open val isTourCloseable: Boolean get() = false

    /** The pages' fragments that were made, by index. */
    val pageFragments get() = fragments

    /** Adds the tour's pages. */
    abstract fun showTourOrPayment()

    open fun setPageArguments(index: Int, page: ScreenInfo, pageFragment: ContainerFragment) {}

    // addPage(page) and pageIndex(page) come from PagerHost.

    override fun getLayoutResource() = layoutRes.takeIf { it != 0 } ?: super.getLayoutResource()

    override fun createView(savedInstanceState: Bundle?) {
        showTourOrPayment()
        super.createView(savedInstanceState)
        if (backgroundColorRes != 0) window.decorView.setBackgroundResource(backgroundColorRes)
        supportActionBar?.setDisplayHomeAsUpEnabled(isTourCloseable)
        if (isTourCloseable && closeIconRes != 0) supportActionBar?.setHomeAsUpIndicator(closeIconRes)
    }

    /** A tour shows no tabs. */
    override fun onTabReselected(position: Int) {}

    override fun onPageAdded(index: Int, page: ScreenInfo, fragment: ScreenFragment) {
        setPageArguments(index, page, fragment)
        super.onPageAdded(index, page, fragment)
    }
}
