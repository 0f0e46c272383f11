/*
 * Tests PagerScreenFragment inside a ContainerActivity: opening on the first_page argument,
 * titles, each page's parentPager link, selection and saved state. A second test grows the pages
 * to four before showing and checks the adapter position of the last page. The third checks that
 * navigating up lets the shown screen's onBackPressed answer first, so a screen that returns true
 * keeps the activity open.
 */
package com.dorderio.core.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.ScreenInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagerScreenFragmentTest {
    class Page : ScreenFragment()

    class Tab(override val index: Int) : ScreenInfo {
        override fun getName() = "Tab $index"
        override fun create(): ScreenFragment = Page()
        override fun toIntent() = Intent()
    }

    class Tabs : PagerScreenFragment() {
        init {
            pages += listOf(Tab(0), Tab(1))
            titles += listOf("Photos", "Videos")
        }
    }

    @Test
    fun opensOnTheFirstPageArgumentAndFollowsSelection() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val f = Tabs().apply { arguments = Bundle().apply { putInt("first_page", 1) } }
        activity.showFragment(f)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, f.viewPager.currentItem)
        assertEquals(listOf("Photos", "Videos"), (0 until 2).map { f.pagerAdapter.getPageTitle(it) })
        // Each created page must point back to the pager that holds it.
        assertSame(f, f.fragments[1].parentPager)

        f.selectPage(f.pages[0], false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, f.currentPage)
        // saveState writes the current page under pager_current_page. The default of -1 makes a
        // missing key fail the check.
        assertEquals(0, Bundle().also { f.saveState(it) }.getInt("pager_current_page", -1))
    }

    @Test
    fun aPageKeepsItsPositionAfterEarlierPagesWereDestroyed() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        // Pages and titles are added after init and before show, so the pager has four tabs with
        // matching titles.
        val f = Tabs().apply { pages += listOf(Tab(2), Tab(3)); titles += listOf("Files", "Links") }
        activity.showFragment(f)
        shadowOf(Looper.getMainLooper()).idle()
        // After jumping to index 3, getItemPosition must still give 3 for that page's fragment.
        f.selectPage(f.pages[3], false)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, f.pagerAdapter.getItemPosition(f.fragments[3]))
    }

    class BackPage : ScreenFragment() {
        /**
         * Returning true claims the back event.
         */
        override fun onBackPressed() = true
    }

    @Test
    fun theUpButtonLetsTheShownScreenGoBackFirst() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        activity.showFragment(BackPage())
        shadowOf(Looper.getMainLooper()).idle()

        activity.onSupportNavigateUp()

        // The activity must not finish, because BackPage handled the back event.
        assertFalse(activity.isFinishing)
    }
}
