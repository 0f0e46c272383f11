/*
 * Checks an email typed in for a Facebook sign-in and, when it is well formed, starts the Facebook
 * login again with that address.
 */
package com.dorderio.app

import com.solrelix.dorderio.R
import login.SocialLogin
import com.facebook.AccessToken
import com.dorderio.app.SignInScreen
import base.shared.app.utilities.Utils

class SocialSignInFacebookEmailValidator(private val signInScreen: SignInScreen, private val facebookToken: AccessToken,
                                         private val firstName: String?, private val languageCode: String?, private val countryCode: String?) : (String) -> Int? {
    override fun invoke(email: String) = validateFbEmail(email)

    // Returns an error message for an invalid address, null once the login has been started
    fun validateFbEmail(email: String): Int? = if (Utils.isEmail(email)) {
        // This call passes false in the slot where the deactivated-account path in the Facebook
        // login callback passes true to reactivate.
        SocialLogin.initializeFacebookLogin(signInScreen, facebookToken, email, firstName, false, languageCode, countryCode)
        null
    } else
        R.string.please_enter_a_valid_email_address
}
