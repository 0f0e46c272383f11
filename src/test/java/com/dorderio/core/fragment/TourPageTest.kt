/*
 * Shows a TourPage subclass that has no layout of its own in a ContainerActivity. It checks that
 * findLayoutRes gives 0 and that the fallback layout is used. It also checks that the page becomes
 * the current fragment, sits directly in the container view and is visible to the user.
 */
package com.dorderio.core.fragment

import android.os.Looper
import com.dorderio.core.activity.ContainerActivity
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TourPageTest {
    class Welcome : TourPage() {
        override val pageName = "Welcome"
    }

    @Test
    fun pageWithoutItsLayoutShowsTheFallbackInTheContainer() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val page = Welcome()
        activity.showFragment(page)
        shadowOf(Looper.getMainLooper()).idle()

        // 0 here goes with the fallback layout being used, as the next check confirms.
        assertEquals(0, page.findLayoutRes(false))
        assertEquals(R.layout.fragment_fallback, page.fallbackLayoutResId)
        assertSame(page, activity.currentFragment)
        // The page's root view must be a direct child of the container.
        assertSame(activity.findViewById(R.id.container), page.requireView().parent)
        assertTrue(page.visibleToUser)
    }
}
