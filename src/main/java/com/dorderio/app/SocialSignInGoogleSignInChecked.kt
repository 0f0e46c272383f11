/*
 * Continues a Google sign-in after a Boolean check. True starts the app's Google login with the
 * account. False shows the WeBrand not-registered dialog for WeBrand users, and for everyone else
 * hides progress and hands the account to the screen's own Google sign-in.
 */
package com.dorderio.app

import login.SocialLogin
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dorderio.app.SignInScreen
import com.dorderio.app.util.UserSession

class SocialSignInGoogleSignInChecked(private val account: GoogleSignInAccount,
                                      private val signInScreen: SignInScreen) : (Boolean) -> Unit {
    override fun invoke(running: Boolean) { onGoogleSignInChecked(running) }

    fun onGoogleSignInChecked(running: Boolean) {
        if (running)
            SocialLogin.initializeGoogleLogin(signInScreen, account)
        else if (UserSession.isWeBrand())
            SocialLogin.showWeBrandNotRegisteredDialog(signInScreen)
        else {
            signInScreen.hideProgress()
            signInScreen.signInWithGoogle(account)
        }
    }
}
