package com.dorderio.app.activity.main

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.core.activity.ContainerActivity

/**
 * Lets the user pick a font in the font list ([Screen.FONT_PICKER]: the fonts of the brand kit that
 * "argBrandKitContext" names, with "argShowAll" the stock ones too, else the stock ones), which gets
 * the intent's extras as its arguments; the list sends the pick as "cmdFontSelected", and the
 * activity then closes.
 */
class FontPickerActivity : ContainerActivity() {
    override val startScreen get() = Screen.FONT_PICKER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerForEvents(this)
    }

    override fun onDestroy() {
        unregisterFromEvents(this)
        super.onDestroy()
    }

    fun onEventMainThread(event: CommandEvent) {
        if (event.command == "cmdFontSelected") finish()
    }
}
