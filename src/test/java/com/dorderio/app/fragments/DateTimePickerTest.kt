/*
 * Checks the date-and-time picker dialog fragment inside a Robolectric activity. The picker gets a
 * start instant and minimum and maximum instants as arguments. It shows a DatePickerDialog limited
 * to those bounds and passes the confirmed date to its host activity's OnDateSetListener. It then
 * removes itself and shows a TimePickerDialog preset to the start's hour and minute.
 */
package com.dorderio.app.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.os.Looper
import android.widget.DatePicker
import android.widget.TimePicker
import com.dorderio.core.activity.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DateTimePickerTest {
    /**
     * The activity the picker is shown in; it implements both listener interfaces and records
     * every date that reaches onDateSet, so the test can see what the picker passed on.
     */
    class Host : ContainerActivity(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
        val dates = mutableListOf<Triple<Int, Int, Int>>()
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) { dates += Triple(year, month, dayOfMonth) }
        /**
         * No time is ever confirmed in this test; the time dialog is checked only for its preset
         * hour and minute.
         */
        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {}
    }

    /**
     * clear() runs first so seconds, milliseconds and every unset field are zero; two calls with
     * the same arguments then give equal millis, which the minDate and maxDate checks compare
     * exactly.
     */
    private fun millis(day: Int, hour: Int, minute: Int) =
        Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, day, hour, minute) }.timeInMillis

    @Test
    fun showsTheDateWithItsBoundsThenHandsThePickedDateOnAndAsksForTheTime() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val picker = DateTimePicker().apply {
            arguments = Bundle().apply {
                putLong("argDateTime", millis(2, 14, 30))
                putLong("argMinDateTime", millis(1, 0, 0))
                putLong("argMaxDateTime", millis(20, 0, 0))
            }
        }
        picker.show(activity.supportFragmentManager, "picker")
        // Lets the fragment transaction commit and the dialog be created and shown before
        // requireDialog reads it.
        shadowOf(Looper.getMainLooper()).idle()

        val dateDialog = picker.requireDialog() as DatePickerDialog
        assertTrue(dateDialog.isShowing)
        with(dateDialog.datePicker) {
            // DatePicker months are zero-based like Calendar's, so Calendar.MARCH compares
            // directly; day 2 comes from argDateTime.
            assertEquals(Triple(2024, Calendar.MARCH, 2), Triple(year, month, dayOfMonth))
            assertEquals(millis(1, 0, 0), minDate)
            assertEquals(millis(20, 0, 0), maxDate)
        }

        dateDialog.datePicker.updateDate(2024, Calendar.MARCH, 5)
        dateDialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
        // Runs what the positive click posts: the date handed to the host, the picker's removal
        // and the time dialog.
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one date reached the host, and it is day 5 picked in the dialog, not day 2 it
        // opened with.
        assertEquals(listOf(Triple(2024, Calendar.MARCH, 5)), activity.dates)
        assertFalse(picker.isAdded)
        // The time dialog is not the fragment's requireDialog, so it is found as the latest dialog
        // Robolectric saw shown.
        val timeDialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        assertTrue(timeDialog.isShowing)
        // 14:30 comes from argDateTime; picking another day leaves the time of day unchanged.
        assertEquals(14, shadowOf(timeDialog).hourOfDay)
        assertEquals(30, shadowOf(timeDialog).minute)
    }
}
