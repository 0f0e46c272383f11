/*
 * Finishes sign-in once the member profile for the chosen company is fetched. A closing screen
 * logs out as a cancelled login, and a profile stores the company ID and enters the app. A null
 * profile shows the can't-sign-in alert with the user ID as its reason, or logs out when the
 * session is destroyed.
 */
package com.dorderio.app

import login.SocialLogin
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.SignInScreen
import base.shared.app.utilities.ErrorHandler
import com.dorderio.app.util.UserSession
import com.dorderio.core.base.Prefs
import org.json.JSONObject

class SocialSignInFetchMemberProfileAndProceed(private val signInScreen: SignInScreen, private val companyId: Int) : (JSONObject?, Int) -> Unit {
    override fun invoke(response: JSONObject?, userId: Int) { onMemberProfileFetched(response, userId) }

    fun onMemberProfileFetched(response: JSONObject?, userId: Int) {
        val finishing = signInScreen.isFinishing
        signInScreen.hideProgress()
        if (finishing) {
            ErrorHandler.logOut(signInScreen.activity, LogOutFlow.LOGIN_CANCEL)
        } else if (response != null) {
            // The company ID is saved before enterApp, so it is in place when the app is entered.
            UserSession.saveCompanyId(companyId)
            signInScreen.enterApp()
        } else if (!UserSession.isDestroyed(signInScreen.activity)) {
            SocialLogin.showCantSignInAlert(signInScreen, "team", userId.toString(), Prefs.read(Prefs.userPrefs(), "user_email")
                    , SocialLogin.storedToken(signInScreen), errorHandler = { ErrorHandler.logOut(signInScreen.activity) })
        } else
            ErrorHandler.logOut(signInScreen.activity)
    }
}
