package com.dorderio.app.session

import base.shared.app.screens.picker.PhotoPickerHost

/** The moment being made: the picker whose picked photos its preview lays out. */
class MomentSession {
    @JvmField
    var pickerHost: PhotoPickerHost? = null

    /** The moment of the running app. */
    object Holder {
        @JvmField
        val instance = MomentSession()
    }
}
