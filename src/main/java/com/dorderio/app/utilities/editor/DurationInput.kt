package com.dorderio.app.utilities.editor

import android.widget.EditText
import android.widget.SeekBar
import com.dorderio.app.model.formatDuration
import com.dorderio.core.base.appLocale
import com.dorderio.core.util.TextChangeWatcher
import java.text.NumberFormat
import java.text.ParsePosition
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * Ties [slider], running from [min] to [max] milliseconds, to [field], which shows the duration in
 * seconds with [accuracy]'s decimal places and takes up to [inputMax]: both start at [value], a
 * change in either moves the other, and each duration the user sets goes to [onChange] (with true,
 * the user made it). With [roundInput], typed durations are rounded to the accuracy. [onFocusChange]
 * hears when the field gains or loses focus. Returns the watcher put on [field], for removing it
 * while the field's text is set from code.
 */
fun bindDurationInput(
    slider: SeekBar,
    field: EditText?,
    min: Long,
    max: Long,
    value: Long,
    inputMax: Long,
    accuracy: MsPlacesAccuracy,
    roundInput: Boolean,
    onFocusChange: (Boolean) -> Unit,
    onChange: (Long, Boolean) -> Unit
): TextChangeWatcher {
    // One slider step is the smallest duration the field shows: 100 ms at one decimal place.
    val step = (1000.0 / 10.0.pow(accuracy.places)).roundToLong().coerceAtLeast(1L)
    var updatingField = false

    fun progressOf(duration: Long) = ((duration.coerceIn(min, max) - min) / step).toInt()

    fun showInField(duration: Long) {
        updatingField = true
        field?.setText(formatDuration(LongArray(0), accuracy.places, duration))
        field?.text?.let { field.setSelection(it.length) }
        updatingField = false
    }

    slider.max = ((max - min) / step).toInt()
    slider.progress = progressOf(value)
    showInField(value)

    slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress set from the field is not written back to it.
            if (fromUser) {
                val duration = min + progress * step
                showInField(duration)
                onChange(duration, true)
            }
        }

        override fun onStartTrackingTouch(bar: SeekBar) {}

        override fun onStopTrackingTouch(bar: SeekBar) {}
    })

    val watcher = TextChangeWatcher { text, _, _, _ ->
        if (!updatingField) {
            val input = text?.toString()?.trim().orEmpty()
            val position = ParsePosition(0)
            val seconds = NumberFormat.getNumberInstance(appLocale).parse(input, position)
                ?.takeIf { position.index == input.length }
                ?: input.toDoubleOrNull()

            if (seconds != null) {
                var duration = (seconds.toDouble() * 1000.0).roundToLong().coerceIn(0L, inputMax)
                if (roundInput)
                    duration = (duration.toDouble() / step).roundToLong() * step
                slider.progress = progressOf(duration)
                onChange(duration, true)
            }
        }
    }
    field?.addTextChangedListener(watcher)
    field?.setOnFocusChangeListener { _, hasFocus -> onFocusChange(hasFocus) }

    return watcher
}
