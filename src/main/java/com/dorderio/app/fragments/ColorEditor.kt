/*
 * Shows a dialog that edits one color, either as red, green and blue values (0 to 255) or as hue
 * (0 to 360) with saturation and value (0 to 100 percent). onCreate reads the "item" argument to
 * pick the mode and the starting values. layoutId then chooses the matching layout, and
 * onCreateView fills, registers and filters its fields. applyEdit reads the fields back, sends a
 * "cmdColorValueEdited" event only when the color changed, and closes the dialog.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.internal.StabilityInferred

import com.solrelix.dorderio.R
import com.dorderio.app.Id
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.test.colorPicker
import com.dorderio.app.utilities.test.popup
import com.dorderio.app.utilities.toHsvInts
import com.dorderio.core.base.appLocale
import com.dorderio.core.base.formatted
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.filterText
import com.dorderio.core.util.intOrNull
import com.dorderio.core.util.onDone
import com.dorderio.core.util.percentSymbol
import com.dorderio.core.util.textString
import com.dorderio.core.util.toBoundedInt
import com.dorderio.core.view.TextInputEditText

@StabilityInferred(parameters = 0)
class ColorEditor : DialogScreenFragment() {
    override val toolbarTitle = "Color Editor"

    /**
     * Every branch of onCreate assigns this. It decides the layout, which fields onCreateView
     * binds, and how applyEdit reads them.
     */
    private var isRgb = false
    private var rgb = 0

    /**
     * Holds hue in degrees and saturation and value in whole percent, the same units the fields
     * use, so applyEdit can compare them directly.
     */
    private var hsv = intArrayOf(0, 0, 0)

    /**
     * Set to false when the argument is a Boolean or of an unrecognised type; onCreateView then
     * leaves the layout's fields untouched.
     */
    private var isEditable = true

    /**
     * Maps view ids to found views; findCachedView stores only lookups that succeeded.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Emptying the cache keeps lookups from returning views of an earlier view hierarchy.
     */
    override fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    /**
     * OK goes through applyEdit, which dismisses by itself; Cancel closes without sending any
     * event.
     */
    override fun addDialogButtons(builder: AlertDialog.Builder) {
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            applyEdit()
        }

        builder.setNegativeButton(android.R.string.cancel) { _, _ ->
            dismiss()
        }
    }

    override fun bindDialogButtons(d: AlertDialog) {
        popup.button.ok.set(d.getButton(DialogInterface.BUTTON_POSITIVE))
        popup.button.cancel.set(d.getButton(DialogInterface.BUTTON_NEGATIVE))
    }

    /**
     * The non-local return exits before getOrPut stores anything, so a missing view or id yields
     * null and a later call looks again.
     */
    fun findCachedView(id: Int): View? = viewCache.getOrPut(id) { view?.findViewById<View>(id) ?: return null }

    override fun onCreateView(savedInstanceState: Bundle?) {
        if (!isEditable)
            return

        // Each field is registered with colorPicker, given its starting value, then filtered to
        // its range.
        if (isRgb) {
            colorPicker.textField.rgbRed.set(findCachedView(Id.etRed) as TextInputEditText)
            colorPicker.textField.rgbGreen.set(findCachedView(Id.etGreen) as TextInputEditText)
            colorPicker.textField.rgbBlue.set(findCachedView(Id.etBlue) as TextInputEditText)

            (findCachedView(Id.etRed) as TextInputEditText).setText(Color.red(rgb).formatted)
            (findCachedView(Id.etGreen) as TextInputEditText).setText(Color.green(rgb).formatted)
            (findCachedView(Id.etBlue) as TextInputEditText).setText(Color.blue(rgb).formatted)

            (findCachedView(Id.etRed) as TextInputEditText).filterText {
                // The filter bounds the channel to 0..255 via toBoundedInt and re-formats it.
                it.toBoundedInt(0, 255, false)?.formatted
            }
            (findCachedView(Id.etGreen) as TextInputEditText).filterText {
                it.toBoundedInt(0, 255, false)?.formatted
            }
            (findCachedView(Id.etBlue) as TextInputEditText).filterText {
                it.toBoundedInt(0, 255, false)?.formatted
            }

            (findCachedView(Id.etBlue) as TextInputEditText).onDone {
                applyEdit()
            }
        } else {
            colorPicker.textField.hsvHue.set(findCachedView(Id.etHue) as TextInputEditText)
            colorPicker.textField.hsvSat.set(findCachedView(Id.etSat) as TextInputEditText)
            colorPicker.textField.hsvVal.set(findCachedView(Id.etVal) as TextInputEditText)

            // The locale's percent symbol labels saturation and value, which are entered as
            // 0..100.
            val percent = appLocale.percentSymbol.toString()
            (findCachedView(Id.tvSatPercent) as TextView).text = percent
            (findCachedView(Id.tvValPercent) as TextView).text = percent

            (findCachedView(Id.etHue) as TextInputEditText).setText(hsv[0].formatted)
            (findCachedView(Id.etSat) as TextInputEditText).setText(hsv[1].formatted)
            (findCachedView(Id.etVal) as TextInputEditText).setText(hsv[2].formatted)

            (findCachedView(Id.etHue) as TextInputEditText).let { et ->
                et.filterText {
                    // Hue is bounded to 0..360 degrees.
                    it.toBoundedInt(0, 360, false)?.formatted
                }
            }

            (findCachedView(Id.etSat) as TextInputEditText).let { et ->
                et.filterText {
                    // Saturation is kept in 0..100; applyEdit divides it by 100.
                    it.toBoundedInt(0, 100, false)?.formatted
                }
            }

            (findCachedView(Id.etVal) as TextInputEditText).let { et ->
                et.filterText {
                    it.toBoundedInt(0, 100, false)?.formatted
                }
            }

            (findCachedView(Id.etVal) as TextInputEditText).onDone {
                applyEdit()
            }
        }
    }

    /**
     * The runtime type of "item" picks the mode. For example, an Int gives RGB mode, [120, 50, 75]
     * gives HSV, a FloatArray is converted with toHsvInts, and null or any other type gives a
     * read-only RGB layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments

        // A missing arguments bundle gives null, which falls to the last branch.
        val item = args?.get("item")

        if (item is Int) {
            isRgb = true
            rgb = item
        } else if (item is IntArray) {
            isRgb = false
            hsv = item
        } else if (item is FloatArray) {
            isRgb = false
            hsv = item.toHsvInts()
        } else if (item is Boolean) {
            // A Boolean only picks the layout; the fields stay unbound
            isRgb = item
            isEditable = false
        } else {
            isRgb = true
            isEditable = false
        }
    }

    private fun applyEdit() {
        if (isRgb) {
            // An empty or unparsable field counts as 0. For example, 255, 128 and an empty blue
            // produce Color.rgb(255, 128, 0).
            val red = (findCachedView(Id.etRed) as TextInputEditText).textString.intOrNull ?: 0
            val green = (findCachedView(Id.etGreen) as TextInputEditText).textString.intOrNull ?: 0
            val blue = (findCachedView(Id.etBlue) as TextInputEditText).textString.intOrNull ?: 0

            // Color.rgb always yields alpha 255, so a starting color with lower alpha counts as
            // changed even when its channels match.
            val rgb = Color.rgb(red, green, blue)

            // The local rgb shadows the field, hence this.rgb for the starting value.
            if (rgb != this.rgb)
                Event("cmdColorValueEdited", number = rgb).send(0L)
        } else {
            val hue = (findCachedView(Id.etHue) as TextInputEditText).textString.intOrNull ?: 0
            val sat = (findCachedView(Id.etSat) as TextInputEditText).textString.intOrNull ?: 0
            val value = (findCachedView(Id.etVal) as TextInputEditText).textString.intOrNull ?: 0

            // Android HSV takes hue in degrees and saturation and value as fractions: 120, 50, 75
            // becomes [120f, 0.5f, 0.75f].
            val hsv1 = floatArrayOf(hue.toFloat(), sat / 100f, value / 100f)
            val color = intArrayOf(hue, sat, value)

            if (!color.contentEquals(hsv))
                // The event carries the packed color, the float HSV and the int HSV.
                Event("cmdColorValueEdited", number = Color.HSVToColor(hsv1), floats = hsv1, ints = color).send(0L)
        }

        // Reached in both modes, whether or not an event was sent.
        dismiss()
    }

    /**
     * Reads isRgb, so it gives the right layout only after onCreate has run.
     */
    override val layoutId get() = if (isRgb) R.layout.dialog_edit_rgb else R.layout.dialog_edit_hsv
}
