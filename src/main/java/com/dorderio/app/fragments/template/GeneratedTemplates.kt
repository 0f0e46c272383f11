package com.dorderio.app.fragments.template

import com.dorderio.app.Screen
import com.dorderio.app.fragments.Templates

/** The templates with the user's own placeholders filled in ("replace_placeholders"), to start a design from. */
class GeneratedTemplates : Templates() {

    override val screenType: Screen = Screen.GENERATED_TEMPLATES
}
