package com.dorderio.app.utilities.editor

import android.widget.EditText
import android.widget.SeekBar
import com.dorderio.core.util.SimpleTextWatcher
import kotlin.math.roundToInt

/** Helpers of the design editor's panels. */
object EditorUtils {
    /**
     * Ties [seekBar], running from [min] to [max], to [editText], which takes values from [min] up
     * to [inputMax]: both show [value] first, a change in either moves the other, and each new value
     * goes to [onSizeChanged], with finished false while the slider is still dragged. [testKey] is
     * put on the slider for UI tests. Returns the watcher put on [editText], for removing it later.
     */
    fun bindSeekBar(
        seekBar: SeekBar,
        editText: EditText?,
        min: Int,
        max: Int,
        inputMax: Int,
        value: Float,
        testKey: String? = null,
        onSizeChanged: (Float, Boolean) -> Unit
    ): SimpleTextWatcher {
        var updatingText = false

        fun progressOf(size: Float) = size.roundToInt().coerceIn(min, max) - min

        fun showInField(size: Float) {
            updatingText = true
            editText?.setText(if (size % 1f == 0f) size.toInt().toString() else size.toString())
            updatingText = false
        }

        seekBar.max = max - min
        seekBar.progress = progressOf(value)
        testKey?.let { seekBar.contentDescription = it }
        showInField(value)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set from the text field is not sent back to it.
                if (fromUser) {
                    val size = (progress + min).toFloat()
                    showInField(size)
                    onSizeChanged(size, false)
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) = onSizeChanged((bar.progress + min).toFloat(), true)
        })

        val watcher = SimpleTextWatcher { text ->
            val size = text?.toString()?.toFloatOrNull()?.coerceIn(min.toFloat(), inputMax.toFloat())

            if (!updatingText && size != null) {
                seekBar.progress = progressOf(size)
                onSizeChanged(size, true)
            }
        }
        editText?.addTextChangedListener(watcher)

        return watcher
    }

    /**
     * Whether the editor's [feature] ("layers", "page.resize", "page.history") is on: the app's config turns a feature off with
     * "<feature>_enabled": false; on otherwise.
     */
    fun isEnabled(feature: String): Boolean = com.dorderio.app.Dorderio.settings()?.optBoolean("${feature}_enabled", true) ?: true
}
