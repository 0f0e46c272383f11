/*
 * Shows a RecyclerDialogFragment subclass that lists a mutable source of strings, and checks its
 * rows and its click callback. It also checks that refresh reloads from the current source.
 * fetchItems returns the source only for offset 0, so there is a single page and any later fetch
 * adds nothing.
 */
package com.dorderio.core.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.recycler.RecyclerViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecyclerDialogFragmentTest {
    /** Lists the letters in [source], read again on each refresh. */
    class Letters : RecyclerDialogFragment<String>() {
        var source = listOf("a", "b", "c")
        val clicked = mutableListOf<String>()
        /**
         * Reading source on every call is what lets refresh pick up a new list.
         */
        override fun fetchItems(offset: Int) = if (offset == 0) source else emptyList()
        override fun getItemLayout(viewType: Int) = android.R.layout.simple_list_item_1
        override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<String> = object : DefaultHolder(v) {
            override fun bind(position: Int, item: String) {
                (itemView as TextView).text = item
            }
        }
        /**
         * Looks up the item by the clicked position, so clicking row 1 of a, b, c records b.
         */
        override fun onItemClick(v: View, position: Int) { clicked += items[position] }
    }

    /**
     * Up to 1000 rounds of 10 ms, returning early once until holds and falling through to the
     * asserts otherwise.
     */
    private fun idle(until: () -> Boolean = { true }) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
    }

    /**
     * Reads the text of each row view currently attached to the RecyclerView, in child order.
     */
    private fun rows(f: Letters) = (0 until f.recyclerView.childCount).map { (f.recyclerView.getChildAt(it) as TextView).text.toString() }

    @Test
    fun showsItsItemsReportsClicksAndRefreshes() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val f = Letters()
        f.show(activity.supportFragmentManager, "letters")
        // Waits on both the item list and the row views, since the two are checked separately.
        idle { f.items.size == 3 && f.recyclerView.childCount == 3 }
        assertEquals(listOf("a", "b", "c"), rows(f))

        f.recyclerView.getChildAt(1).performClick()
        assertEquals(listOf("b"), f.clicked)

        // Changing source alone changes nothing shown until refresh fetches again.
        f.source = listOf("x", "y")
        f.refresh()
        // The wait also needs the child count to drop to 2, so a leftover third row keeps it
        // waiting.
        idle { f.items == listOf("x", "y") && f.recyclerView.childCount == 2 }
        assertEquals(listOf("x", "y"), rows(f))
    }
}
