package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.fragments.ScreenOption
import com.dorderio.app.fragments.ScreenOptions
import com.solrelix.dorderio.R

/** The picker's "More" page: the other places to take media from, each opening its picker with the picker's arguments. */
class MediaSourcePicker : ScreenOptions() {

    override val screen = Screen.MEDIA_SOURCE_PICKER

    override val options = listOf(
        ScreenOption(Screen.INSTAGRAM_PHOTO_PICKER, R.string.source_instagram),
        ScreenOption(Screen.FACEBOOK_ALBUM_PICKER, R.string.source_facebook)
    )
}
