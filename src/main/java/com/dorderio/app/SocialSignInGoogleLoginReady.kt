/*
 * Once the Google login body is ready, posts it to "login/google/app/" and passes the reply to a
 * SocialSignInGoogleLoginCallback built from the same account, locale codes and email consent.
 */
package com.dorderio.app

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dorderio.app.SignInScreen
import com.dorderio.app.network.ApiRequest2
import okhttp3.RequestBody

class SocialSignInGoogleLoginReady(private val signInScreen: SignInScreen,
                                   private val account: GoogleSignInAccount,
                                   private val languageCode: String?, private val countryCode: String?,
                                   private val emailConsent: Boolean?) : (RequestBody) -> Unit {
    override fun invoke(body: RequestBody) { onGoogleLoginReady(body) }

    fun onGoogleLoginReady(body: RequestBody) {
        // Each call builds a new callback whose fields are all read-only, so nothing carries over
        // between attempts.
        ApiRequest2(signInScreen.activity, "login/google/app/", body, post = true,
                callback = SocialSignInGoogleLoginCallback(signInScreen, account, languageCode, countryCode, emailConsent))
    }
}
