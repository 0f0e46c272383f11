package com.dorderio.app.fragments

import android.app.DatePickerDialog.OnDateSetListener
import android.app.TimePickerDialog.OnTimeSetListener

/** A picker with a name for tracking, told who hears the date and time that the user picks. */
interface Named {
    val name: String

    /** Hands the picked date to [dateListener] and the picked time to [timeListener]. */
    fun registerListener(dateListener: OnDateSetListener?, timeListener: OnTimeSetListener?)
}
