/*
 * Once the Facebook login body is ready, posts it to "login/facebook/app/" and passes the reply to
 * a SocialSignInFacebookLoginCallback built from the same values.
 */
package com.dorderio.app

import com.facebook.AccessToken
import com.dorderio.app.SignInScreen
import com.dorderio.app.network.ApiRequest2
import okhttp3.RequestBody

class SocialSignInFacebookLoginReady(private val signInScreen: SignInScreen,
                                     private val token: AccessToken, private val email: String?,
                                     private val firstName: String?, private val languageCode: String?,
                                     private val countryCode: String?, private val emailConsent: Boolean?) : (RequestBody) -> Unit {
    override fun invoke(body: RequestBody) { onFacebookLoginReady(body) }

    fun onFacebookLoginReady(body: RequestBody) {
        // The callback takes its arguments in a different order from this constructor: language
        // and country come before email consent and first name.
        ApiRequest2(signInScreen.activity, "login/facebook/app/", body, post = true,
                callback = SocialSignInFacebookLoginCallback(signInScreen, token, email, languageCode, countryCode, emailConsent, firstName))
    }
}
