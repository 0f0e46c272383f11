/*
 * Lists six home tools in the order given, each a target screen paired with its label string.
 */
package com.dorderio.app.fragments

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** The tools that the home screen offers, each opening its screen. */
class HomeTools : ScreenOptions() {

    override val screen = Screen.HOME_TOOLS

    /**
     * A new tool is added as another ScreenOption here, with its Screen value and label resource.
     */
    override val options = listOf(
        ScreenOption(Screen.CONVERT, R.string.tool_convert),
        ScreenOption(Screen.USER_PDFS, R.string.tool_pdfs),
        ScreenOption(Screen.USER_VIDEOS, R.string.tool_videos),
        ScreenOption(Screen.BRAND_KIT, R.string.tool_brand_kit),
        ScreenOption(Screen.SCHEDULE, R.string.tool_schedule),
        ScreenOption(Screen.ALL_TEMPLATES, R.string.tool_templates)
    )
}
