package com.dorderio.app.widget

import android.view.View
import com.dorderio.app.BottomTab
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.fragments.Schedule
import com.dorderio.app.model.ScheduledPost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** The option sheets of a scheduled post and of a team member, opened where their lists show them. */
@RunWith(RobolectricTestRunner::class)
class OptionSheetsTest : SignedInRun() {

    @Test
    fun aScheduledPostsOptionsOpenItsDesignInTheEditor() {
        val main = main()
        main.selectTab(BottomTab.SCHEDULE)
        val schedule = find(main, Schedule::class.java) { it.items.isNotEmpty() }
        schedule.recyclerView.findViewHolderForAdapterPosition(schedule.getViewPosition(0))!!.itemView.performClick()
        val options = find(main, ScheduledPostOptions::class.java) { it.items.isNotEmpty() }
        // The seed's posts lie ahead, so none is shared at once.
        assertEquals(listOf(Action.EDIT, Action.SCHEDULE, Action.DOWNLOAD), options.items.toList())
        assertTrue(Action.SHARE.condition(ScheduledPost().apply { scheduledDates = listOf(Date(0)) }))

        options.onItemClick(View(main), 0)
        var started: android.content.Intent? = null
        assertTrue(idleUntil { started = shadowOf(main).nextStartedActivity; started != null })
        assertEquals(DesignEditorActivity::class.java.name, started!!.component!!.className)
        assertEquals("201", started!!.getStringExtra("argProjectId"))
    }
}
