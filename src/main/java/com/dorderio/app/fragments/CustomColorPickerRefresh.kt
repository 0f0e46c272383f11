/*
 * Calls the hue slider's b with its measured width and height and executes the result; does
 * nothing once the slider is gone.
 */
package com.dorderio.app.fragments

import kotlinx.android.synthetic.main.fragment_custom_color_picker.*

class CustomColorPickerRefresh(private val fragment: CustomColorPicker) : () -> Unit {
    override fun invoke() {
        fragment.huePicker?.let { picker ->
            picker.b(picker.measuredWidth, picker.measuredHeight, null).execute()
        }
    }
}
