package com.dorderio.app.activity.main

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity

/** Shows a project or template to look at: the viewer overview screen with the intent's extras as its arguments. */
class ViewerActivity : ContainerActivity() {

    override fun createView(savedInstanceState: Bundle?) {
        super.createView(savedInstanceState)

        if (savedInstanceState == null)
            showFragment(Screen.VIEWER_OVERVIEW.create().apply { arguments = Bundle(intent.extras ?: Bundle()) })
    }
}
