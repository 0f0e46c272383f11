/*
 * Tests RecyclerScreenFragment's paging, its empty state, and that showing it reports the screen
 * to ScreenTracker's listener. Numbers serves items from 0 up to total in pages of 20, so the
 * default of 60 makes three full pages. show adds a fragment to a fresh ContainerActivity and
 * idles once. idle polls the main looper until a condition holds or 1000 rounds pass.
 */
package com.dorderio.core.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.ScreenTracker
import com.dorderio.core.base.recycler.Recycler
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecyclerScreenFragmentTest {
    /** Pages of 20 numbers, three pages in all. */
    class Numbers(private val total: Int = 60) : RecyclerScreenFragment<Int>() {
        override fun loadsMore() = true
        /**
         * With total 60, offsets 0, 20 and 40 give full pages and offset 60 gives an empty list.
         * With total 0 the first page is already empty.
         */
        override fun fetchItems(offset: Int) = (offset until minOf(offset + 20, total)).toList()
        override fun getItemLayout(viewType: Int) = android.R.layout.simple_list_item_1
        override fun createViewHolder(v: View, viewType: Int) = object : ItemViewHolder(v) {
            override fun bind(position: Int, item: Int) {
                (itemView as TextView).text = "Item $item"
            }
        }
    }

    private fun show(fragment: ScreenFragment): ContainerActivity {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        activity.showFragment(fragment)
        idle()
        return activity
    }

    private fun idle(until: () -> Boolean = { true }) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun showsItemsAndPagesOnWhenScrolledToTheEnd() {
        val shown = mutableListOf<String>()
        // A global listener, set before the fragment is shown so that the first onScreenShown is
        // caught. It is cleared at the end of the test.
        ScreenTracker.listener = object : ScreenTracker.Listener {
            override fun onScreenShown(screen: ScreenFragment) { shown += screen.trackingName() }
            override fun onRefreshCleared(recycler: Recycler<*>) {}
        }
        val f = Numbers()
        show(f)
        idle { f.items.size == 20 }
        assertEquals(20, f.items.size)
        assertEquals("Item 0", (f.recyclerView.getChildAt(0) as TextView).text.toString())
        // trackingName() must give Numbers for this subclass.
        assertTrue("Numbers" in shown)

        // Scrolled to the end again while idle, until the last page is in.
        idle {
            // Scrolls only when no load is running, so no scroll is sent during a load. The wait
            // ends once all 60 items are both loaded and counted by the adapter.
            if (!f.loading) f.recyclerView.scrollToPosition(f.items.size - 1)
            !f.loading && f.items.size == 60 && f.recyclerView.adapter!!.itemCount == 60
        }
        assertEquals((0 until 60).toList(), f.items)
        assertEquals(60, f.recyclerView.adapter!!.itemCount)
        // This line is not reached if an assertion above fails, which leaves the listener set.
        ScreenTracker.listener = null
    }

    @Test
    fun showsTheEmptyRowWithoutItems() {
        val f = Numbers(total = 0)
        show(f)
        // Waits until the first, empty load is over before reading the empty row.
        idle { !f.loading }
        val empty = f.requireView().findViewById<TextView>(R.id.tvEmpty)!!
        assertEquals("No results", empty.text.toString())
    }
}
