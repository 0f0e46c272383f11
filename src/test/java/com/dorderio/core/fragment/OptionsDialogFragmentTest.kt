/*
 * Shows an OptionsDialogFragment subclass with two fixed items: one with a literal title, one with
 * only a string resource. It checks that the dialog is a BottomSheetDialog and shows the title
 * argument and both rows. It also checks that clicking a row passes that row's position to
 * onItemClick.
 */
package com.dorderio.core.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.dorderio.core.activity.ContainerActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OptionsDialogFragmentTest {
    class Pick(override val title: String?, override val titleId: Int? = null) : PickerItem

    class Share : OptionsDialogFragment<Pick>() {
        val picked = mutableListOf<Int>()
        /**
         * The second item has no title string, so its row must show the text of R.string.refresh,
         * which the test expects to read Refresh.
         */
        override val fixedItems get() = listOf(Pick("Mail"), Pick(null, R.string.refresh))
        override fun onItemClick(v: View, position: Int) { picked += position }
    }

    @Test
    fun showsItsTitleAndOptionsInASheetAndReportsThePickedOne() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        // The header title comes from the title argument, set before show.
        val f = Share().apply { arguments = bundleOf("title" to "Share to") }
        f.show(activity.supportFragmentManager, "share")
        // 100 rounds of idling. Each round sleeps 10 ms only while items or row views are still
        // missing, so once both rows exist the remaining rounds pass quickly.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (f.items.size < 2 || f.recyclerView.childCount < 2) Thread.sleep(10) }

        assertTrue(f.dialog is BottomSheetDialog)
        assertEquals("Share to", f.requireView().findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        val rows = (0 until 2).map { f.recyclerView.getChildAt(it) }
        assertEquals(listOf("Mail", "Refresh"), rows.map { it.findViewById<TextView>(R.id.tvTitle)!!.text.toString() })
        // Clicking the second row must report position 1.
        rows[1].performClick()
        assertEquals(listOf(1), f.picked)
    }
}
