package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity

/** Lets the user pick a template for a project: shows the templates screen with the intent's extras as its arguments. */
class PickTemplateActivity : ContainerActivity() {

    override fun createView(savedInstanceState: Bundle?) {
        super.createView(savedInstanceState)

        if (savedInstanceState == null)
            showFragment(Screen.TEMPLATES.create().apply { arguments = Bundle(intent.extras ?: Bundle()) })
    }
}
