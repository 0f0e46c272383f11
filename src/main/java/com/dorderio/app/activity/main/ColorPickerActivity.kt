package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity

/**
 * Lets the user pick a colour in the custom colour picker, which gets the intent's extras as its
 * arguments (the colour to start from in "item"); answers with the picked colour in "item", 0 for
 * no colour.
 */
class ColorPickerActivity : ContainerActivity() {
    override val startScreen get() = Screen.CUSTOM_COLOR_PICKER
}
