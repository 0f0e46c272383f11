/*
 * Turns a failed social sign-in into a no-argument callback that opens a support contact through
 * SocialLogin.contactSupport, prefilled with the email and given name.
 */
package com.dorderio.app

import android.util.Log
import login.SocialLogin
import com.dorderio.app.SignInScreen
import base.shared.app.utilities.Utils

class SocialSignInCantSignInAlert(private val signInScreen: SignInScreen, private val email: String?, private val givenName: String?,
                                  private val flow: String, private val reason: String, private val token: String?, private val error: Throwable?) : () -> Unit {
    override fun invoke() { showCantSignInAlert() }

    fun showCantSignInAlert() {
        SocialLogin.contactSupport(signInScreen.activity, email = email, firstName = givenName) {
            // The reason is built as flow, then "_sign_in: ", then reason; for example, flow "g"
            // with reason "android_error" gives "g_sign_in: android_error".
            it.put("reason", "${flow}_sign_in: $reason")
                    .put("token", token)
            // The error entry is added only for a non-null Throwable, and its stack trace passes
            // through Utils.sanitize first.
            if (error != null)
                it.put("error", Utils.sanitize(Log.getStackTraceString(error)))
        }
    }
}
