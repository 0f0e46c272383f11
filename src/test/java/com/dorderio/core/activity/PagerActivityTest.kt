/*
 * Exercises PagerActivity through a three-tab subclass that adds its pages in init, before the
 * activity is created. One test opens with the first_page extra set to 1 and moves with next and
 * previous. After each move it checks the ViewPager, currentPage, the tab layout and which page
 * fragment is resumed. The other test calls setupTabs again and checks that selecting the already
 * current tab reaches onTabReselected exactly once.
 */
package com.dorderio.core.activity

import android.content.Intent
import android.os.Looper
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.fragment.ScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagerActivityTest {
    class Page : ScreenFragment()

    class Tab(override val index: Int) : ScreenInfo {
        override fun getName() = "Tab $index"
        override fun create(): ScreenFragment = Page()
        override fun toIntent() = Intent()
    }

    class Tabs : PagerActivity() {
        /**
         * Turns the tab layout on, which the tests rely on when they dereference tabLayout with
         * !!.
         */
        override val isTabLayoutEnabled get() = true

        /**
         * Counts onTabReselected calls for the second test.
         */
        var reselected = 0

        override fun onTabReselected(position: Int) { reselected++ }

        init {
            // Page i gets Tab(i), so the index, the position and the title line up: position 1 is
            // Videos.
            listOf("Photos", "Videos", "Files").forEachIndexed { i, title -> addTitledPage(Tab(i), title, 0, 0, null, -1) }
        }
    }

    @Test
    fun opensOnTheIntentsFirstPageAndMovesBetweenPages() {
        val intent = Intent().putExtra("first_page", 1)
        val activity = Robolectric.buildActivity(Tabs::class.java, intent).setup().get()
        // Idling the main looper lets queued fragment transactions run before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, activity.viewPager.currentItem)
        assertTrue(activity.fragments[1].isResumed)
        // A non-null parent shows the page's view was attached, not only created.
        assertNotNull(activity.fragments[1].view?.parent)
        assertEquals(listOf("Photos", "Videos", "Files"), (0 until 3).map { activity.tabLayout!!.getTabAt(it)!!.text })

        activity.next()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, activity.viewPager.currentItem)
        assertEquals(2, activity.currentPage)
        assertTrue(activity.fragments[2].isResumed)

        // Two previous calls from page 2 land on page 0, and the selected tab must follow.
        activity.previous()
        activity.previous()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.currentPage)
        assertEquals(0, activity.tabLayout!!.selectedTabPosition)
    }

    @Test
    fun tabsSetUpAgainTellOfAReselectedTabOnce() {
        val activity = Robolectric.buildActivity(Tabs::class.java).setup().get()
        activity.setupTabs(true, false)
        activity.tabLayout!!.getTabAt(activity.currentPage)!!.select()
        assertEquals(1, activity.reselected)
    }
}
