/*
 * Shows a PagerDialogFragment subclass with two pages and checks that the first_page argument
 * picks the opening page. It also checks that page titles come from titles by position. Finally,
 * selectPage must move both the ViewPager and currentPage and resume the new page's fragment.
 */
package com.dorderio.core.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.ScreenInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagerDialogFragmentTest {
    class Page : ScreenFragment()

    class Step(override val index: Int) : ScreenInfo {
        override fun getName() = "Step $index"
        override fun create(): ScreenFragment = Page()
        override fun toIntent() = Intent()
    }

    class Steps : PagerDialogFragment() {
        init {
            // pages and titles are filled in init, before show, and are matched by index, so
            // Step(1) is titled Second.
            pages += listOf(Step(0), Step(1))
            titles += listOf("First", "Second")
        }
    }

    @Test
    fun showsItsPagesInADialogAndMovesBetweenThem() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        // Here first_page is read from the fragment's arguments, while PagerActivityTest passes it
        // as an intent extra.
        val dialog = Steps().apply { arguments = Bundle().apply { putInt("first_page", 1) } }
        dialog.show(activity.supportFragmentManager, "steps")
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(dialog.requireDialog().isShowing)
        assertEquals(1, dialog.viewPager.currentItem)
        assertEquals("Second", dialog.pagerAdapter.getPageTitle(1))
        assertTrue(dialog.fragments[1].isResumed)
        // A non-null parent shows the page's view was attached inside the pager, not only created.
        assertNotNull(dialog.fragments[1].view?.parent)

        // The checks run only after idling, so queued page changes have finished by then.
        dialog.selectPage(dialog.pages[0], false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, dialog.viewPager.currentItem)
        assertEquals(0, dialog.currentPage)
        assertTrue(dialog.fragments[0].isResumed)
    }
}
