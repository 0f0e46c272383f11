package com.dorderio.app.utilities.editor

import android.widget.SeekBar
import android.widget.TextView

/** [onProgressChange] reports the changes that the user makes. */
const val PROGRESS_BY_USER = 1

/** [onProgressChange] reports the changes made from code. */
const val PROGRESS_BY_CODE = 2

/**
 * Listens to [seekBar]: each change in its progress, plus [offset], goes to [onChange] with
 * whether the user made it, when [reported] (a mask of [PROGRESS_BY_USER] and [PROGRESS_BY_CODE])
 * includes its kind. [valueView] shows the value; [step], above 1, rounds it to whole steps.
 * [onStart] and [onStop] run when a drag begins and ends, with the value then.
 */
fun onProgressChange(
    seekBar: SeekBar,
    valueView: TextView?,
    offset: Int,
    step: Int,
    onStart: ((Int) -> Unit)?,
    onStop: ((Int) -> Unit)?,
    onChange: (Int, Boolean) -> Unit,
    reported: Int
) {
    fun valueOf(progress: Int) = (if (step > 1) progress / step * step else progress) + offset

    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            val value = valueOf(progress)
            valueView?.text = value.toString()
            if (reported and (if (fromUser) PROGRESS_BY_USER else PROGRESS_BY_CODE) != 0)
                onChange(value, fromUser)
        }

        override fun onStartTrackingTouch(bar: SeekBar) {
            onStart?.invoke(valueOf(bar.progress))
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            onStop?.invoke(valueOf(bar.progress))
        }
    })
}
