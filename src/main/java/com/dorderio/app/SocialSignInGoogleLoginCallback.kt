/*
 * Handles the server's reply to a Google login, branching on its "reason" field with the account's
 * ID token, email and given name. On "success" it stores these and the login on a background task,
 * then signals success; any exception clears the session and shows the can't-sign-in alert.
 * "email_exists" only shows a toast, "deactivated" offers reactivation, and other reasons show the
 * alert.
 */
package com.dorderio.app

import android.util.Log
import com.solrelix.dorderio.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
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

class SocialSignInGoogleLoginCallback(private val signInScreen: SignInScreen, private val account: GoogleSignInAccount,
                                      private val languageCode: String?, private val countryCode: String?, private val emailConsent: Boolean?) : (ApiResponse<JSONObject>) -> Unit {
    override fun invoke(response: ApiResponse<JSONObject>) { onGoogleLoginResponse(response) }

    fun onGoogleLoginResponse(response: ApiResponse<JSONObject>) {
        val json = response.result
        if (json is JSONObject) {
            val reason = json.optString("reason")
            // newly_created is false when the key is absent, because optBoolean returns false for
            // a missing key.
            val newlyCreated = json.optBoolean("newly_created")
            when (reason) {
                "success" -> {
                    if (newlyCreated)
                        Analytics.trackSignUp("g", true)

                    val context = signInScreen.activity.applicationContext
                    if (!signInScreen.isFinishing) {
                        // Screen updates are posted back through uiThread, which passes the screen
                        // in as it.
                        UiTasks.runAsync(signInScreen) {
                            var error: Throwable? = null

                            try {
                                Analytics.trackLogin("g", true)

                                // idToken!! throws when the account has no ID token, and the catch
                                // below turns that into a failed login and the alert.
                                Prefs.put(Prefs.userPrefs(), "userProfileKeyGoogleToken", account.idToken!!)
                                if (account.email != null)
                                    Prefs.put(Prefs.userPrefs(), "user_email", account.email!!)
                                else
                                    Prefs.remove(Prefs.userPrefs(), "user_email")
                                // If this or an earlier step throws, onLoginSuccess is not posted
                                // and the error path runs instead.
                                Utils.saveLogin(context, response.result as JSONObject, "", newlyCreated, true, languageCode, countryCode)

                                uiThread {
                                    it.onLoginSuccess()
                                }
                            } catch (e: Throwable) {
                                error = e
                                Logger.log(Log.ERROR, e)
                            }

                            // On failure, the alert also receives the account's given name along
                            // with the exception.
                            if (error != null) {
                                Analytics.trackLogin("g", false)
                                Utils.clearSession(context)
                                uiThread {
                                    it.hideProgress()
                                    SocialLogin.showCantSignInAlert(it, "g", "android_error", account.email, account.idToken, error = error, givenName = account.givenName)
                                }
                            }
                        }
                    }
                }
                "email_exists" ->
                    if (!signInScreen.isFinishing) {
                        // An existing email ends here with a toast naming the site; there is no
                        // prompt for another address.
                        signInScreen.hideProgress()
                        Logger.toast(signInScreen.activity, AppUtils.format(R.string.such_email_already_exists_on_s, Strings.site.title()))
                    }
                "deactivated" ->
                    if (!signInScreen.isFinishing) {
                        Logger.display(Logger.alertRes(signInScreen.activity, R.string.your_account_is_currently_deactivated_reactivate_now_q, R.string.reactivate_account_q) {
                            positiveButton(R.string.yes) {
                                // Yes repeats the Google login with reactivation set to true; No
                                // only hides the progress indicator.
                                SocialLogin.initializeGoogleLogin(signInScreen, account, true, languageCode, countryCode)
                            }
                            negativeButton(R.string.no) {
                                signInScreen.hideProgress()
                            }
                        })
                    }
                else -> {
                    // Any other reason, including "" when the field is missing, is tracked as a
                    // failed sign-up or login according to newly_created.
                    if (newlyCreated)
                        Analytics.trackSignUp("g", false)
                    else
                        Analytics.trackLogin("g", false)

                    // This branch hides progress and shows the alert whether or not the screen is
                    // finishing.
                    signInScreen.hideProgress()
                    SocialLogin.showCantSignInAlert(signInScreen, "g", reason, account.email, account.idToken)
                }
            }
        } else {
            // A result that is not JSON is reported only when Logger.canReport allows it, and the
            // report is tagged with the endpoint path.
            if (Logger.canReport(signInScreen.activity))
                signInScreen.reportError(response.result, response.status, "login/google/app/")

            // The progress indicator below is hidden even when the screen is finishing or the
            // session is destroyed.
            if (!signInScreen.isFinishing && !UserSession.isDestroyed(signInScreen.activity))
                signInScreen.handleLoginFailure("g", response.status, account.email, account.idToken)

            signInScreen.hideProgress()
        }
    }
}
