package com.dorderio.app

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dorderio.app.SignInScreen
import com.dorderio.app.network.ApiRequest2
import okhttp3.RequestBody as L

class SocialSignInGoogleLoginReady(private val signInScreen: SignInScreen,
                                   private val account: GoogleSignInAccount,
                                   private val languageCode: String?, private val countryCode: String?,
                                   private val emailConsent: Boolean?) : (L) -> Unit {
    override fun invoke(body: L) { onGoogleLoginReady(body) }

    /**
     * Posts the prepared body to the Google login endpoint; the reply goes to a callback holding
     * the same account and locale values.
     */
    fun onGoogleLoginReady(body: L) {
        ApiRequest2(signInScreen.activity, "login/google/app/", body, post = true,
                callback = SocialSignInGoogleLoginCallback(signInScreen, account, languageCode, countryCode, emailConsent))
    }
}
