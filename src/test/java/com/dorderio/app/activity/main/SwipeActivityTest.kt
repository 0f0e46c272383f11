/*
 * Builds SwipeActivity visible so its RecyclerView lays out real rows, then sends raw MotionEvents
 * straight to the list. A short press with no movement must count as a tap on row 1, and a
 * ten-step drag must remove that row from both the activity's items and the adapter. The main
 * looper clock is advanced between and after gestures so pending work from each one runs.
 */
package com.dorderio.app.activity.main

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The swipe list: its rows, a tap that tells which row, and a row swiped away. */
@RunWith(RobolectricTestRunner::class)
class SwipeActivityTest {

    private fun touch(list: RecyclerView, action: Int, downTime: Long, x: Float, y: Float, at: Long) {
        // Every event of one gesture shares downTime, so the list treats them as a single gesture.
        // The meta state is 0, and the event is recycled once dispatched.
        val event = MotionEvent.obtain(downTime, at, action, x, y, 0)
        list.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun aTappedRowIsToldAndASwipedRowLeavesTheList() {
        val activity = Robolectric.buildActivity(SwipeActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Lets the list finish layout, so its child views exist before being read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(20, list.adapter!!.itemCount)
        val first = list.getChildAt(0)
        assertEquals("Item 1", (first as TextView).text.toString())

        // The vertical centre of the first row, so every event below lands on it.
        val y = first.top + first.height / 2f
        var down = SystemClock.uptimeMillis()
        touch(list, MotionEvent.ACTION_DOWN, down, 20f, y, down)
        // 50 ms with no movement stays well below the long-press delay, so this is a tap and not a
        // drag.
        touch(list, MotionEvent.ACTION_UP, down, 20f, y, down + 50)
        assertEquals("Clicked Item 1", ShadowToast.getTextOfLatestToast())

        // Separates the tap from the swipe in time, so its toast and any pending work are done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        down = SystemClock.uptimeMillis()
        var x = 20f
        touch(list, MotionEvent.ACTION_DOWN, down, x, y, down)
        // Ten moves of width/15 each carry the finger 10/15, two thirds of the list's width, over
        // 500 ms. Lifting at 600 ms ends the drag.
        for (step in 1..10) {
            x += list.width / 15f
            touch(list, MotionEvent.ACTION_MOVE, down, x, y, down + step * 50L)
        }
        touch(list, MotionEvent.ACTION_UP, down, x, y, down + 600)
        // Gives the swipe time to complete and the row time to be removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(19, activity.items.size)
        assertEquals("Item 2", activity.items[0])
        assertEquals(19, list.adapter!!.itemCount)
    }
}
