package com.dorderio.app.activity.main

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.obtainArguments

/**
 * Lets the user pick a colour in the custom colour picker, which gets the intent's extras as its
 * arguments (the colour to start from in "item"); answers with the picked colour in "item", 0 for
 * no colour.
 */
class ColorPickerActivity : ContainerActivity() {

    override fun createView(savedInstanceState: Bundle?) {
        super.createView(savedInstanceState)

        if (savedInstanceState == null) {
            val picker = Screen.CUSTOM_COLOR_PICKER.create()
            intent.extras?.let { picker.obtainArguments().putAll(it) }
            showFragment(picker)
        }
    }
}
