/*
 * Lets the user choose a color with a hue slider, a saturation/value panel or a hex text field,
 * and returns it on the activity intent. All three inputs are kept in step: setColor moves the
 * pickers with updatePickers and then refreshes the preview and labels with updatePreview, and
 * edits arriving as cmdColorValueEdited events follow the same path. Each suppress flag is set
 * just before code changes a widget itself, so that widget's listener skips that one echo and
 * clears the flag. Options read from the arguments in onCreate decide whether picks go to recents
 * and whether the no-color button is offered.
 */
package com.dorderio.app.fragments

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.colorPalette
import com.dorderio.app.utilities.editor.onProgressChange
import com.dorderio.app.utilities.hsvToIntArray
import com.dorderio.app.utilities.test.colorPicker
import com.dorderio.app.utilities.tintDrawable
import com.dorderio.core.base.colorAccent
import com.dorderio.core.base.currentLocale
import com.dorderio.core.base.fallbackColor
import com.dorderio.core.base.hexString
import com.dorderio.core.base.localizedNumber
import com.dorderio.core.base.parseHexColor
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.TooltipOnLongClickListener
import com.dorderio.core.util.fragmentArgs
import com.dorderio.core.util.isAttached
import com.dorderio.core.util.logException
import com.dorderio.core.util.onTextChange
import com.dorderio.core.util.percentSymbol
import com.dorderio.core.util.textString
import kotlinx.android.synthetic.main.fragment_custom_color_picker.*
import java.util.concurrent.CancellationException

class CustomColorPicker : ScreenFragment() {

    override val screen = Screen.CUSTOM_COLOR_PICKER
    override val layoutId: Int
        get() = R.layout.fragment_custom_color_picker

    /**
     * Each of these flags is one-shot: it is set before a programmatic change and reset by the
     * listener it silences, so a flag that nothing clears would swallow the next real user change.
     */
    private var suppressHexWatcher = false
    private var suppressSatValWatcher = false
    private var suppressHueWatcher = false
    private var suppressHueLabel = false
    /**
     * The chosen color as an ARGB int; 0 is also what is returned for no color.
     */
    private var color = 0
    /**
     * Hue, saturation and value as ints, stored by updatePreview together with color.
     */
    private var hsv = IntArray(3)

    /**
     * Defaults, replaced in onCreate when the arguments carry these options.
     */
    private var showBrandKitAndAddToRecent = true
    private var disableNoColorOption = false

    @SuppressLint("SetTextI18n")
    override fun onCreateView(state: Bundle?) {
        colorPicker.button.done.set(bPick)
        colorPicker.button.noColor.set(bNoColor)
        colorPicker.button.hsv.set(bHsv)
        colorPicker.button.rgb.set(bRgb)
        colorPicker.button.clearHex.set(bClear)
        colorPicker.textField.hex.set(etHex)
        colorPicker.slider.hue.set(huePicker)
        colorPicker.slider.satVal.set(satValPicker)

        // The caller's current color; 0 means none, which hides the old-color box and its arrow.
        val defaultColor = fragmentArgs(this).getInt("item")

        if (defaultColor != 0)
            vOldColorPreviewBox.setBackgroundColor(defaultColor)
        else {
            flOldColorPreviewBox.visibility = View.INVISIBLE
            ivArrowRight.visibility = View.INVISIBLE
        }

        etHex.filters = arrayOf<InputFilter>(
            InputFilter.AllCaps()
        )

        // Skips the one change that updatePreview causes when it writes the hex text. Otherwise it
        // keeps only hex digits, at most 8, and applies the color only when parseHexColor accepts
        // it; since the AllCaps filter runs first, typing "#ff 00 80" leaves "FF0080".
        etHex.onTextChange {
            if (suppressHexWatcher) {
                suppressHexWatcher = false
                null
            } else {
                var hex = it.replace(Regex("[^0-9A-F]+"), "")

                if (hex.length > 8)
                    hex = hex.substring(0, 8)

                parseHexColor(3, hex)?.let { setColor(it) }

                hex
            }
        }

        bClear.setOnClickListener {
            etHex.setText("")
        }

        // Passes the new hue on to satValPicker unless updatePickers already did so, and updates
        // the hue label unless suppressHueLabel asks to keep it.
        onProgressChange(huePicker, null, 0, 0, null, null, { hue: Int, _: Boolean ->
            if (isAttached(this)) {
                try {
                    if (suppressHueWatcher)
                        suppressHueWatcher = false
                    else
                        satValPicker.c(hue.toFloat())

                    if (suppressHueLabel)
                        suppressHueLabel = false
                    else
                        tvHue.text = "H: ${localizedNumber(hue)} \u00b0"
                } catch (e: Throwable) {
                    // Cancellation is rethrown so it still propagates; any other error is only
                    // logged so a slider callback cannot crash the screen.
                    if (e is CancellationException) throw e
                    logException(Log.ERROR, e)
                }
            }
        }, 255)

        // If the hue slider fails to build its bitmap, a rebuild is posted to the slider's queue.
        huePicker.setBitmapGenerationFailedListener {
            huePicker.post { CustomColorPickerRefresh(this).invoke() }
        }
        // Panel picks only refresh the preview; the callback caused by updatePickers is skipped
        // through suppressSatValWatcher.
        satValPicker.setOnColorSelectedListener { newColor, _ ->
            if (suppressSatValWatcher)
                suppressSatValWatcher = false
            else
                updatePreview(newColor)
        }

        huePicker.setColorPickerCompatScrollView(sv)
        satValPicker.setColorPickerCompatScrollView(sv)

        bHsv.setOnClickListener {
            llHexExperimental.visibility = View.GONE
            llHsv.visibility = View.VISIBLE
        }

        bRgb.setOnClickListener {
            llHsv.visibility = View.GONE
            llHexExperimental.visibility = View.VISIBLE
            llHexExperimental.requestFocus()
        }

        // The result travels back on the activity intent as "item"; 0 means no color.
        bPick.setOnClickListener {
            // Recents get the color only when the caller allowed it.
            if (showBrandKitAndAddToRecent)
                addToRecent(color)

            close(requireActivity().intent.putExtra("item", color))
        }

        if (disableNoColorOption)
            bNoColor.visibility = View.GONE
        else {
            tintDrawable(ivNoColorCircle.background, -1, colorAccent(requireActivity()), requireActivity(), false, 24)
            bNoColor.setOnLongClickListener(TooltipOnLongClickListener(bNoColor, R.string.transparent))

            bNoColor.setOnClickListener {
                if (showBrandKitAndAddToRecent)
                    addToRecent(0)

                close(requireActivity().intent.putExtra("item", 0))
            }
        }

        // Start on the given color, else on the first non-grey color of the palette, else on a fallback color
        var newColor = defaultColor
        var colors: List<Int>? = null
        var i = 0

        // Zero and greys (equal red, green and blue) are skipped; the palette is loaded only on
        // the first pass and walked with i, and fallbackColor is used without the grey check once
        // the palette runs out. E.g. a given 0xFF808080 is grey, so the first non-grey palette
        // entry is used.
        while (newColor == 0 || Color.red(newColor) == Color.green(newColor) && Color.green(newColor) == Color.blue(newColor)) {
            val colorList = colors ?: colorPalette().also { colors = it }

            if (i >= colorList.size) {
                newColor = fallbackColor(this)
                break
            }

            newColor = colorList[i++]
        }

        val hsv = FloatArray(3)
        Color.colorToHSV(newColor, hsv)

        // A start color with saturation or value below 0.2 becomes its own hue at full saturation
        // and value, e.g. a dark red with value 0.1 becomes 0xFFFF0000.
        if (hsv[1] < 0.2 || hsv[2] < 0.2) {
            // Avoid black-to-white for color picker
            newColor = Color.HSVToColor(floatArrayOf(hsv[0], 1f, 1f))
        }

        // When the given color had to be replaced, the preview and the returned color stay on the
        // given color while only the pickers move to the replacement. E.g. a grey default still
        // comes back unchanged on Done. The hue label is kept from updating for this move.
        if (defaultColor != newColor && defaultColor != 0) {
            updatePreview(defaultColor)

            suppressHueLabel = true

            // hsv is recomputed because newColor may have been changed after it was first filled.
            Color.colorToHSV(newColor, hsv)
            updatePickers(hsv)
        } else {
            setColor(newColor)
        }
    }

    /**
     * Shows newColor in the new-color box and stores it as the result. The default newHsv is its
     * HSV as ints and feeds only the S and V labels; the hue label is driven by the slider. With
     * updateHex, the hex field is rewritten (without the first character of hexString) only when
     * its text does not already parse to newColor, and suppressHexWatcher stops that rewrite being
     * parsed back.
     */
    fun updatePreview(
        newColor: Int,
        newHsv: IntArray = FloatArray(3).also { Color.colorToHSV(newColor, it) }.let { hsvToIntArray(it) },
        updateHex: Boolean = true
    ) {
        vNewColorPreviewBox.setBackgroundColor(newColor)

        color = newColor
        this.hsv = newHsv

        val percentString = percentSymbol(currentLocale()).toString()

        tvSat.text = "S: ${localizedNumber(newHsv[1])} $percentString"
        tvVal.text = "V: ${localizedNumber(newHsv[2])} $percentString"

        if (updateHex) {
            if (parseHexColor(6, etHex.textString()) != newColor) {
                suppressHexWatcher = true

                etHex.setText(hexString(newColor).substring(1))
            }

            tvRed.text = "R: ${localizedNumber(Color.red(newColor))}"
            tvGreen.text = "G: ${localizedNumber(Color.green(newColor))}"
            tvBlue.text = "B: ${localizedNumber(Color.blue(newColor))}"
        }
    }

    /**
     * Places both pickers on the given HSV, the hue rounded with rint, so 359.6 becomes 360 and
     * 12.5 becomes 12. The hue flag is set only when the progress really changes, so it is not
     * left set after a move to the same value.
     */
    fun updatePickers(newHsv: FloatArray) {
        satValPicker.setCanUpdateHexVal(false)

        suppressSatValWatcher = true
        suppressHueWatcher = huePicker.progress != Math.rint(newHsv[0].toDouble()).toInt()

        satValPicker.setSaturationAndValue(newHsv[1], newHsv[2], false)
        huePicker.progress = Math.rint(newHsv[0].toDouble()).toInt()
        satValPicker.c(newHsv[0])
    }

    /**
     * Does nothing when the color is already current, which stops the hex field and the pickers
     * from updating each other endlessly.
     */
    fun setColor(newColor: Int) {
        if (color != newColor) {
            color = newColor

            val newHsv = FloatArray(3).also { hsv -> Color.colorToHSV(newColor, hsv) }

            updatePickers(newHsv)
            updatePreview(newColor)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible)
            huePicker.postInvalidateDelayed(10L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument keeps the field's default.
        showBrandKitAndAddToRecent = fragmentArgs(this).getBoolean("argShowBrandKitAndAddToRecent", showBrandKitAndAddToRecent)
        disableNoColorOption = fragmentArgs(this).getBoolean("argDisableNoColorOption", disableNoColorOption)
    }

    // Event bus

    fun onEventMainThread(event: Event) {
        // Only handled while attached. With a payload, the payload must be the float HSV and extra
        // the int HSV, which go to the pickers and preview directly; without one, setColor derives
        // the HSV from the number.
        if (event.command == "cmdColorValueEdited" && isAttached(this)) {
            val newColor = event.number

            event.payload?.let { hsv ->
                updatePickers(hsv as FloatArray)
                updatePreview(newColor, event.extra as IntArray)
            } ?: setColor(newColor)
        }
    }
}
