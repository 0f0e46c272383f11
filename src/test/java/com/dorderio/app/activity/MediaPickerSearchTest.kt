/*
 * Opens the photo picker for the library-image flow on a signed-in run. One test checks that a
 * search typed into its box reaches the pages as a cmdNewSearchString event, and that the clear
 * button sends an empty one. The other checks that a second picker for the same flow reopens on
 * the page the first one was left on.
 */
package com.dorderio.app.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.dorderio.app.SignedInRun
import com.dorderio.app.model.CommandEvent
import com.solrelix.dorderio.R
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The media picker's search box over its pages and its remembered tab, with the backend replacement running. */
@RunWith(RobolectricTestRunner::class)
class MediaPickerSearchTest : SignedInRun() {

    /** The searches that the pages hear. */
    class Searches {
        /**
         * Strings in the order they arrive, so a search and the reset after it can be checked
         * together.
         */
        val strings = mutableListOf<String?>()

        fun onEvent(event: CommandEvent) {
            // Only search events are recorded; any other CommandEvent posted meanwhile is ignored.
            if (event.command == "cmdNewSearchString") strings += event.string
        }
    }

    @Test
    fun aSearchTypedInThePickersBoxGoesToItsPagesAndClearingResetsIt() {
        val intent = Intent(context, PhotoPickerActivity::class.java).putExtra("argMediaPickingFlow", MediaPickingFlow.LIBRARY_IMAGE.name)
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The library-image flow must show the search bar.
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.llSearch).visibility)
        val field = picker.findViewById<EditText>(R.id.etSearch)
        assertEquals(picker.getString(R.string.search_folders_and_titles), field.hint.toString())

        val searches = Searches()
        // Registered only after setup, so only the typed search and the clear are heard;
        // unregistered in finally so that a failed assertion can't leave it on the default bus for
        // later tests.
        EventBus.getDefault().register(searches)
        try {
            field.setText("beach")
            // Fires the keyboard's search action on the field, as pressing search on the keyboard
            // does.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            idleUntil { searches.strings.isNotEmpty() }
            assertEquals(listOf<String?>("beach"), searches.strings)

            picker.findViewById<View>(R.id.ivClearSearch).performClick()
            idleUntil { searches.strings.size == 2 }
            // Clearing sends an empty string, not null, and also empties the box.
            assertEquals(listOf<String?>("beach", ""), searches.strings)
            assertEquals("", field.text.toString())
        } finally {
            EventBus.getDefault().unregister(searches)
        }
    }

    @Test
    fun thePickerOpensOnTheTabLastTakenForItsFlow() {
        val intent = Intent(context, PhotoPickerActivity::class.java).putExtra("argMediaPickingFlow", MediaPickingFlow.LIBRARY_IMAGE.name)
        val first = Robolectric.buildActivity(PhotoPickerActivity::class.java, intent).setup()
        // A first opening for the flow starts on page 0.
        assertEquals(0, first.get().viewPager.currentItem)
        first.get().viewPager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        // The first picker's life ends before the second starts, so the two never share a live
        // instance.
        first.pause().stop().destroy()

        // A copy of the same intent, so the only thing that can carry page 1 across is what the
        // first picker stored for its flow.
        val again = Robolectric.buildActivity(PhotoPickerActivity::class.java, Intent(intent)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, again.viewPager.currentItem)
        assertEquals(1, again.pageIndex)
    }
}
