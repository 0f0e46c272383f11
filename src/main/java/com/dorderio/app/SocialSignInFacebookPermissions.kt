/*
 * Runs once Facebook reports the granted permissions. When every required permission is present,
 * it shows progress, asks the Graph API for the user's first name and email, and starts the app's
 * Facebook login with them. A missing token or user ID is reported and shown as a failure toast. A
 * partial grant asks the user to accept all permissions, and a null list only hides progress.
 */
package com.dorderio.app

import android.os.Bundle
import com.solrelix.dorderio.R
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import login.SocialLogin
import com.dorderio.app.SignInScreen
import com.dorderio.core.base.ColorUtils as AppUtils
import com.dorderio.app.utilities.Logger
import org.json.JSONObject

class SocialSignInFacebookPermissions(private val signInScreen: SignInScreen,
                                      private val permissions: Set<String>) : (Collection<String>?) -> Unit {
    override fun invoke(permissions: Collection<String>?) { onFacebookPermissions(permissions) }

    fun onFacebookPermissions(permissions: Collection<String>?) {
        // this.permissions is the required set from the constructor; the parameter shadows it and
        // holds what was granted.
        if (SocialLogin.hasAllPermissions(this.permissions, permissions)) {
            signInScreen.showProgress()
            val token = AccessToken.getCurrentAccessToken()
            if (token?.token != null && token.userId != null) {
                GraphRequest.newMeRequest(token) { email: JSONObject?, _: GraphResponse? ->
                    val firstName = email?.optString("first_name")
                    val email2 = email?.optString("email")
                    SocialLogin.initializeFacebookLogin(signInScreen, token, email2, firstName)
                }.apply {
                    parameters = Bundle().apply {
                        // Only these two fields are requested from the Graph API.
                        putString("fields", "first_name,email")
                    }
                    executeAsync()
                }
            } else {
                if (token?.token == null)
                    Logger.report(Exception("Facebook token disappeared"))
                if (token != null && token.userId == null)
                    Logger.report(Exception("Facebook user ID missing"))
                signInScreen.hideProgress()
                Logger.toast(signInScreen.activity, AppUtils.string(R.string.terrible_failure) + "\n" +
                        AppUtils.string(R.string.please_try_again_soon))
            }
        } else if (permissions != null) {
            signInScreen.hideProgress()
            Logger.toastRes(signInScreen.activity, R.string.please_accept_all_the_requested_permissions_to_continue)
        } else
            signInScreen.hideProgress()
    }
}
