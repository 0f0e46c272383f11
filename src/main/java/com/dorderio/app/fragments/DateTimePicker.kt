/*
 * Shows a date picker and then, once a date is chosen, a time picker, each seeded from an optional
 * timestamp. onCreate reads the start, minimum and maximum timestamps from the fragment arguments
 * before createDialog builds the DatePickerDialog with this fragment as its callback. onDateSet
 * forwards the chosen date to the date listener, then opens a TimePickerDialog that reports
 * straight to the time listener. Listeners come from registerListener or from an attaching context
 * that implements them, and are cleared in onDetach.
 */
package com.dorderio.app.fragments

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.app.TimePickerDialog
import android.app.TimePickerDialog.OnTimeSetListener
import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.DatePicker
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorderio.app.utilities.test.popup
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.display
import java.util.Calendar
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class DateTimePicker : DialogScreenFragment(), Named, OnDateSetListener {
    override val name = "Date Time Picker"

    private var dateListener: OnDateSetListener? = null

    private var timeListener: OnTimeSetListener? = null

    /**
     * Epoch millis seeding both pickers; only this value is written in onSaveInstanceState, while
     * min and max are read again from the arguments.
     */
    private var dateTime: Long? = null

    private var minDateTime: Long? = null

    private var maxDateTime: Long? = null

    override val layoutId = 0

    override fun registerListener(dateListener: OnDateSetListener?, timeListener: OnTimeSetListener?) {
        lifecycleScope.launch {
            // Assign the listeners once the fragment is created, then stop observing
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Attach runs before CREATED is reached, so listeners passed here replace any
                // taken from the context in onAttached.
                this@DateTimePicker.dateListener = dateListener
                this@DateTimePicker.timeListener = timeListener

                cancel()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each key is optional; a missing one leaves its field null, which means the current time
        // or no bound.
        arguments?.run {
            if (containsKey("argDateTime"))
                dateTime = getLong("argDateTime")

            if (containsKey("argMinDateTime"))
                minDateTime = getLong("argMinDateTime")

            if (containsKey("argMaxDateTime"))
                maxDateTime = getLong("argMaxDateTime")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        dateTime?.let {
            outState.putLong("argDateTime", it)
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {}

    override fun onAttached(context: Context?) {
        super.onAttached(context)

        // Only fills a listener still null, so one already set is never overwritten.
        if (dateListener == null && context is OnDateSetListener)
            dateListener = context

        if (timeListener == null && context is OnTimeSetListener)
            timeListener = context
    }

    override fun onDetach() {
        dateListener = null
        timeListener = null

        super.onDetach()
    }

    override fun createDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance().apply {
            // With no stored dateTime the calendar stays at the current time, so the picker opens
            // on today.
            dateTime?.let { timeInMillis = it }
        }
        val y = calendar.get(Calendar.YEAR)
        val m = calendar.get(Calendar.MONTH)
        val d = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(requireActivity(), this, y, m, d)

        minDateTime?.let {
            // minDate and maxDate are applied only when given, so the picker is unbounded by
            // default.
            datePickerDialog.datePicker.minDate = it
        }
        maxDateTime?.let {
            datePickerDialog.datePicker.maxDate = it
        }

        return datePickerDialog
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Keeps the stored time of day but swaps in the picked date; a stored 14:30 opens the time
        // picker at 14:30, and with none it opens at the current time.
        val calendar = Calendar.getInstance().apply {
            dateTime?.let { timeInMillis = it }
            set(year, month, dayOfMonth)
        }

        dateListener?.onDateSet(view, year, month, dayOfMonth)

        // No time picker is shown without both an activity and a time listener.
        activity?.let { activity ->
            timeListener?.also { listener ->
                TimePickerDialog(
                    activity,
                    listener,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(activity)
                ).apply {
                    display()
                    popup.button.ok.set(getButton(Dialog.BUTTON_POSITIVE))
                    popup.button.cancel.set(getButton(Dialog.BUTTON_NEGATIVE))
                }
            }
        }

        // Closes only this fragment's date dialog, since the time picker was built on the
        // activity, not on this fragment.
        dismiss()
    }

    override fun onDialogShown(d: Dialog) {
        (d as? AlertDialog)?.apply {
            popup.button.ok.set(getButton(Dialog.BUTTON_POSITIVE))
            popup.button.cancel.set(getButton(Dialog.BUTTON_NEGATIVE))
        }
    }
}
