/*
 * Adds an OptionsScreenFragment subclass to a ContainerActivity and checks that its two default
 * options are listed as rows. It also checks that the layout has no SwipeRefreshLayout with id
 * srl, and that clicking a row reports its position.
 */
package com.dorderio.core.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.activity.ContainerActivity
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OptionsScreenFragmentTest {
    class Option(override val title: CharSequence?, override val titleRes: Int? = null) : OptionItem

    class Share : OptionsScreenFragment<Option>() {
        val clicked = mutableListOf<Int>()
        /**
         * Option(null, R.string.refresh) leaves the title null, so that row must fall back to the
         * resource text, Refresh.
         */
        override fun defaultItems() = listOf(Option("Mail"), Option(null, R.string.refresh))
        override fun onItemClick(v: View, position: Int) { clicked += position }
    }

    @Test
    fun listsItsOptionsAndReportsClicks() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val f = Share()
        activity.showFragment(f)
        // Up to 50 rounds of idling, sleeping 10 ms only while fewer than two items are loaded.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); if (f.items.size < 2) Thread.sleep(10) }

        val rows = (0 until 2).map { f.recyclerView.getChildAt(it) }
        assertEquals(listOf("Mail", "Refresh"), rows.map { it.findViewById<TextView>(R.id.tvTitle)!!.text.toString() })
        // This screen must be built without a pull-to-refresh layout.
        assertNull(f.requireView().findViewById<SwipeRefreshLayout>(R.id.srl))
        rows[1].performClick()
        assertEquals(listOf(1), f.clicked)
    }
}
