package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.fragments.ScreenOption
import com.dorderio.app.fragments.ScreenOptions
import com.solrelix.dorderio.R

/** The chosen property listing (MLS): its photos and its texts, each opening its picker with this screen's arguments. */
class Mls : ScreenOptions() {

    override val screen = Screen.MLS

    override val options = listOf(
        ScreenOption(Screen.MLS_PHOTO_PICKER, R.string.mls_listing_photos),
        ScreenOption(Screen.MLS_TEXT_PICKER, R.string.mls_listing_texts)
    )
}
