/*
 * Fills an Anko alert builder for the WeBrand dialog with a create-a-company button, which logs an
 * analytics event and opens a web address through Logger.openUrl, and a Cancel button whose empty
 * handler only closes the dialog.
 */
package com.dorderio.app

import androidx.appcompat.app.AlertDialog
import com.solrelix.dorderio.R
import com.dorderio.app.SignInScreen
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Logger
import org.jetbrains.anko.AlertBuilder

class SocialSignInWeBrandDialog(private val signInScreen: SignInScreen) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(builder: AlertBuilder<out AlertDialog>) { buildWeBrandDialog(builder) }

    fun buildWeBrandDialog(builder: AlertBuilder<out AlertDialog>) {
        with(builder) {
            positiveButton(R.string.create_a_company) {
                Analytics.logEvent("WeBrand learn more")
                Logger.openUrl(signInScreen.activity, "https://company.example")
            }

            negativeButton(android.R.string.cancel) {}
        }
    }
}
