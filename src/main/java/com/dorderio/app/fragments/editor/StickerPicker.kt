package com.dorderio.app.fragments.editor

import com.dorderio.app.Screen

/** The online stickers and icons, with their category header, to add to a design. */
class StickerPicker : OnlineElementPicker() {

    override val screen: Screen = Screen.STICKER_PICKER
}
