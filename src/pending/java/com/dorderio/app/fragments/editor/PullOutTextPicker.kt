package com.dorderio.app.fragments.editor

import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.core.base.Destination
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.CoreUtils

/** The editor's text panel: the brand kit's texts, text banners and MLS listing texts under tabs. */
class PullOutTextPicker : EditorPagerFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_TEXT_PICKER

    override fun addPages() {
        addPage(Screen.BRAND_KIT_TEXTS, R.string.my_assets)
        addPage(Screen.TEXT_BANNER_PICKER, R.string.text_banners)
        addPage(Screen.MLS_TEXT_PICKER, R.string.mls_listing_texts)
    }

    override fun onPageCreated(i: Int, page: Destination?, pageFragment: ScreenFragment) {
        super.onPageCreated(i, page, pageFragment)

        // Each page starts with this panel's arguments (restrictions, picking flow, element type).
        CoreUtils.argumentsOf(pageFragment).putAll(CoreUtils.argumentsOf(this))
    }
}
