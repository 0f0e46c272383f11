/*
 * Tests RecyclerActivity's paging with a subclass that serves numbers from 0 up to total, in pages
 * of 20. After setup, the first fetch must show 20 rows. Scrolling to the last item then loads the
 * further pages until all 50 are in. A total of 0 must leave the empty row showing "No results".
 * idle polls the main looper because loading completes through queued work.
 */
package com.dorderio.core.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecyclerActivityTest {
    /** Pages of 20 numbers, 50 in all. */
    class Numbers : RecyclerActivity<Int>() {
        /**
         * Mutable so a test can change it before setup; fetchItems reads it on every call.
         */
        var total = 50
        override fun isPaged() = true
        /**
         * minOf clips the last page. Offset 40 gives 40..49, offset 50 gives an empty list, and
         * with total 0 the first page is already empty.
         */
        override fun fetchItems(offset: Int) = (offset until minOf(offset + 20, total)).toList()
        override fun getItemLayout(viewType: Int) = android.R.layout.simple_list_item_1
        override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<Int> = object : ItemViewHolder(v) {
            override fun bind(position: Int, item: Int) {
                (itemView as TextView).text = "Number $item"
            }
        }
    }

    /**
     * Up to 1000 rounds, 10 ms apart: run pending main-looper work and return once until holds. If
     * it never holds, idle returns without failing and the asserts report it.
     */
    private fun idle(until: () -> Boolean = { true }) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun showsTheFirstPageAndLoadsTheNextOnesWhenScrolledToTheEnd() {
        val activity = Robolectric.buildActivity(Numbers::class.java).setup().get()
        idle { activity.items.size == 20 }
        assertEquals(20, activity.items.size)
        assertEquals("Number 0", (activity.recyclerView.getChildAt(0) as TextView).text.toString())

        // Two scrolls bring the list to 40 and then 50 items. The third checks that nothing is
        // added past total.
        repeat(3) {
            activity.recyclerView.scrollToPosition(activity.items.size - 1)
            idle { !activity.isLoadingMore && activity.recyclerView.adapter!!.itemCount == activity.items.size }
        }
        assertEquals((0 until 50).toList(), activity.items)
        assertEquals(50, activity.recyclerView.adapter!!.itemCount)
    }

    @Test
    fun showsTheEmptyRowWhenThereIsNothingToShow() {
        val controller = Robolectric.buildActivity(Numbers::class.java)
        // total is set on the built but not yet created activity, so the very first fetch already
        // sees 0.
        controller.get().total = 0
        val activity = controller.setup().get()
        idle { !activity.isRefreshing }
        val empty = activity.findViewById<TextView>(R.id.tvEmpty)!!
        assertEquals("No results", empty.text.toString())
    }
}
