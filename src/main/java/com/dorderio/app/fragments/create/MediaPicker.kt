package com.dorderio.app.fragments.create

import com.dorderio.core.base.ScreenInfo

/** A page of a media picker whose picks gather in the picker's [MediaPickerViewModel] until they are added together. */
interface MediaPicker : ScreenInfo
