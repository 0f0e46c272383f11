package com.dorderio.app.fragments.editor

import com.solrelix.dorderio.R
import com.dorderio.app.Screen

/** The editor's text panel: the brand kit's texts, text banners and MLS listing texts under tabs. */
class PullOutTextPicker : EditorPagerFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_TEXT_PICKER

    override fun addPages() {
        addPage(Screen.BRAND_KIT_TEXTS, R.string.my_assets)
        addPage(Screen.TEXT_BANNER_PICKER, R.string.text_banners)
        addPage(Screen.MLS_TEXT_PICKER, R.string.mls_listing_texts)
    }
}
