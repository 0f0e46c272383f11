package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.fragments.TabbedScreen
import com.solrelix.dorderio.R

/** Where designs start: the templates and the formats, a tab each, both getting its "argShowAll" and "argTemplatesCollection". */
class Create : TabbedScreen() {

    override val screen = Screen.CREATE

    override val tabs = listOf(
        Screen.TEMPLATES to R.string.tool_templates,
        Screen.FORMATS to R.string.create_formats
    )
}
