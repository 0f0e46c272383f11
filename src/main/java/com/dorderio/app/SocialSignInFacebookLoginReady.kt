package com.dorderio.app

import com.facebook.AccessToken
import com.dorderio.app.SignInScreen
import com.dorderio.app.network.ApiRequest2
import okhttp3.RequestBody as L

class SocialSignInFacebookLoginReady(private val signInScreen: SignInScreen,
                                     private val token: AccessToken, private val email: String?,
                                     private val firstName: String?, private val languageCode: String?,
                                     private val countryCode: String?, private val emailConsent: Boolean?) : (L) -> Unit {
    override fun invoke(body: L) { onFacebookLoginReady(body) }

    /**
     * Posts the prepared body to the Facebook login endpoint; the reply goes to a callback holding
     * the same token, email and locale values.
     */
    fun onFacebookLoginReady(body: L) {
        ApiRequest2(signInScreen.activity, "login/facebook/app/", body, post = true,
                callback = SocialSignInFacebookLoginCallback(signInScreen, token, email, languageCode, countryCode, emailConsent, firstName))
    }
}
