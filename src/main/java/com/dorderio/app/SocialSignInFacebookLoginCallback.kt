/*
 * Handles the server's reply to a Facebook login and routes on its "reason" field. On "success" it
 * stores the token, the email and the login on a background task, then signals success; any
 * exception clears the session and shows the can't-sign-in alert instead. Missing or taken emails
 * send the user back to enter another, "deactivated" offers reactivation, and any other reason
 * ends in the alert.
 */
package com.dorderio.app

import android.util.Log
import com.solrelix.dorderio.R
import com.facebook.AccessToken
import login.SocialLogin
import com.dorderio.app.SignInScreen
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.Analytics
import base.shared.app.utilities.Strings
import com.dorderio.app.util.UserSession
import base.shared.app.utilities.Utils
import com.dorderio.core.base.Prefs
import com.dorderio.core.base.ColorUtils as AppUtils
import com.dorderio.app.utilities.Logger
import base.shared.core.ui.UiTasks
import org.json.JSONObject

class SocialSignInFacebookLoginCallback(private val signInScreen: SignInScreen, private val token: AccessToken,
                                        private val email: String?, private val languageCode: String?, private val countryCode: String?,
                                        private val emailConsent: Boolean?, private val firstName: String?) : (ApiResponse<JSONObject>) -> Unit {
    override fun invoke(response: ApiResponse<JSONObject>) { onFacebookLoginResponse(response) }

    fun onFacebookLoginResponse(response: ApiResponse<JSONObject>) {
        val json = response.result
        // The is-check also rejects a null result, which falls through to the else branch.
        if (json is JSONObject) {
            val reason = json.optString("reason")
            val newlyCreated = json.optBoolean("newly_created")
            when (reason) {
                "success" -> {
                    // The sign-up is tracked before the background work, so it is recorded even if
                    // saving the login fails later.
                    if (newlyCreated)
                        Analytics.trackSignUp("fb", true)

                    // The application context is taken here, outside the task, and both saveLogin
                    // and clearSession receive it.
                    val context = signInScreen.activity.applicationContext
                    if (!signInScreen.isFinishing) {
                        // Screen updates are posted back through uiThread, which passes the screen
                        // in as it.
                        UiTasks.runAsync(signInScreen) {
                            var error: Throwable? = null

                            try {
                                Analytics.trackLogin("fb", true)

                                // When email is null, any stored address is removed, so an address
                                // from an earlier login is not left behind.
                                Prefs.put(Prefs.userPrefs(), "userProfileKeyFacebookToken", token.token)
                                if (email != null)
                                    Prefs.put(Prefs.userPrefs(), "user_email", email)
                                else
                                    Prefs.remove(Prefs.userPrefs(), "user_email")
                                // If this or an earlier step throws, onLoginSuccess is never
                                // posted and the error path below runs.
                                Utils.saveLogin(context, response.result as JSONObject, "", newlyCreated, true, languageCode, countryCode)

                                uiThread {
                                    it.onLoginSuccess()
                                }
                            } catch (e: Throwable) {
                                error = e
                                Logger.log(Log.ERROR, e)
                            }

                            // On failure, the session is cleared and the exception goes to the
                            // alert, so its stack trace reaches support.
                            if (error != null) {
                                Analytics.trackLogin("fb", false)
                                Utils.clearSession(context)
                                uiThread {
                                    it.hideProgress()
                                    SocialLogin.showCantSignInAlert(it, "fb", "android_error", email, token.token, error = error)
                                }
                            }
                        }
                    }
                }
                "email_exists" ->
                    SocialLogin.getFbEmailWithMsg(signInScreen, token, firstName, AppUtils.format(R.string.such_email_already_exists_on_s_cancel_or_enter_another_below, Strings.site.title()), languageCode, countryCode)
                "No Facebook email" ->
                    SocialLogin.getFbEmailWithMsg(signInScreen, token, firstName, AppUtils.string(R.string.could_not_get_email_from_fb), languageCode, countryCode)
                "deactivated" ->
                    if (!signInScreen.isFinishing) {
                        // Yes repeats the Facebook login with the reactivation flag set to true;
                        // No only hides the progress indicator.
                        Logger.display(Logger.alertRes(signInScreen.activity, R.string.your_account_is_currently_deactivated_reactivate_now_q, R.string.reactivate_account_q) {
                            positiveButton(R.string.yes) {
                                SocialLogin.initializeFacebookLogin(signInScreen, token, email, firstName, true, languageCode, countryCode)
                            }
                            negativeButton(R.string.no) {
                                signInScreen.hideProgress()
                            }
                        })
                    }
                else -> {
                    // Any unhandled reason, including "" when the field is missing, is tracked as
                    // a failed sign-up or login according to newly_created, then shown as the
                    // alert's reason.
                    if (newlyCreated)
                        Analytics.trackSignUp("fb", false)
                    else
                        Analytics.trackLogin("fb", false)

                    if (!signInScreen.isFinishing) {
                        signInScreen.hideProgress()
                        SocialLogin.showCantSignInAlert(signInScreen, "fb", reason, email, token.token, givenName = firstName)
                    }
                }
            }
        } else {
            // A result that is not JSON is reported only when Logger.canReport allows it, and the
            // report is tagged with the endpoint path.
            if (Logger.canReport(signInScreen.activity))
                signInScreen.reportError(response.result, response.status, "login/facebook/app/")

            // Failure handling needs a live screen, but the progress indicator is hidden below in
            // every case.
            if (!signInScreen.isFinishing && !UserSession.isDestroyed(signInScreen.activity))
                signInScreen.handleLoginFailure("fb", response.status, email, token.token)

            signInScreen.hideProgress()
        }
    }
}
