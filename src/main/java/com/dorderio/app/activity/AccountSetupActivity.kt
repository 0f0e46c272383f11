package com.dorderio.app.activity

import android.os.Bundle
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.AccountSetupScreen2
import com.dorderio.app.fragments.tour.AccountSetupScreenBase
import com.dorderio.core.activity.ContainerActivity
import com.solrelix.dorderio.R

/**
 * Walks the user through the account setup: shows the step that it was started with ("extra_screen",
 * a [Screen]'s ordinal; the user type step without one), and its Next button submits the step shown.
 */
class AccountSetupActivity : ContainerActivity() {

    override fun getLayoutResource() = R.layout.activity_account_setup

    override fun createView(savedInstanceState: Bundle?) {
        super.createView(savedInstanceState)

        findViewById<View>(R.id.bNext)?.setOnClickListener {
            when (val step = currentFragment) {
                is AccountSetupScreen2 -> step.submit()
                is AccountSetupScreenBase -> if (step.nextEnabled) step.onNext()
            }
        }
    }

    override val startScreen get() = super.startScreen ?: Screen.SETUP_USER_TYPE
}
