package com.dorderio.app.fragments.editor

import com.dorderio.app.Screen

/** The page order pulled out over the design editor; it takes no window insets (see [hasInsets]). */
class PullOutPageOrder : PageOrder() {

    override val screen: Screen = Screen.PULL_OUT_PAGE_ORDER
}
