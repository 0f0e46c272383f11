/*
 * Handles the reply to a password change: a non-blank "success" stores the new password if one was
 * given, confirms with a toast and closes settings; otherwise the server's "error" text or a
 * generic error is shown.
 */
package com.dorderio.app

import com.solrelix.dorderio.R
import com.dorderio.app.SignInScreen
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.util.UserSession
import base.shared.app.utilities.Utils
import com.dorderio.app.utilities.Logger
import org.json.JSONObject

class SocialSignInPasswordUpdated(private val signInScreen: SignInScreen, private val password: String?) : (ApiResponse<JSONObject>) -> Unit {
    override fun invoke(response: ApiResponse<JSONObject>) { onPasswordUpdated(response) }

    fun onPasswordUpdated(response: ApiResponse<JSONObject>) {
        // Both values are trimmed, so a success made only of spaces counts as failure, and a null
        // result fails as well.
        val success = response.result?.optString("success")?.trim()
        if (success?.isNotEmpty() == true) {
            if (password != null) {
                UserSession.savePassword(password)
                Logger.toastRes(signInScreen.activity, R.string.password_changed)
            }

            signInScreen.closeSettings()
        }
        else {
            val error = response.result?.optString("error")?.trim()
            if (error?.isNotEmpty() == true)
                Logger.toast(signInScreen.activity, error)
            else
                Utils.showError(signInScreen.activity)
        }

        // The progress indicator is hidden after either branch.
        signInScreen.hideProgress()
    }
}
