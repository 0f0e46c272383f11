package com.dorderio.app.activity

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity

/** Lets the user pick a template for a project: shows the templates screen with the intent's extras as its arguments. */
class PickTemplateActivity : ContainerActivity() {
    override val startScreen get() = Screen.TEMPLATES
}
