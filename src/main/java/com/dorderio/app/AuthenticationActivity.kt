/*
 * Runs the sign-in screen: signInWithEmail checks the typed e-mail address and password, posts
 * them with the device language and country to "login/app/", and onEmailLoginResponse acts on the
 * server's "reason". An accepted login is saved in the background, and then onLoginSuccess runs on
 * the UI thread. A wrong password is met with a toast and an offer to reset it, and any other
 * reason with the can't-sign-in alert. A Google user is sent to SocialRegisterActivity, and
 * onActivityResult goes into the app when it returns RESULT_OK. The progress shown before the
 * request is hidden on each failure path.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.dorderio.app.activity.main.SocialRegisterActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import android.os.Bundle
import android.widget.EditText
import com.dorderio.app.network.ApiRequest2
import base.shared.app.utilities.Utils
import com.dorderio.app.utilities.Logger
import base.shared.core.ui.UiTasks
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.resetPassword
import com.dorderio.core.util.display
import com.google.android.material.appbar.AppBarLayout
import com.solrelix.dorderio.R
import dagger.hilt.android.AndroidEntryPoint
import okhttp3.FormBody
import org.json.JSONObject
import java.util.Locale

/**
 * The sign-in screen: the user signs in with his e-mail address and password, or with Google or
 * Facebook; it finishes with RESULT_OK once he is signed in.
 */
@AndroidEntryPoint(SocialSignInActivity::class)
class AuthenticationActivity : Hilt_AuthenticationActivity() {
    override fun getLayoutResource(): Int = R.layout.activity_authentication

    override fun createView(savedInstanceState: Bundle?) {
        setupSocialSignIn(savedInstanceState)
        // With ?. no listener is set when the layout has no bSignIn view.
        findViewById<android.view.View>(R.id.bSignIn)?.setOnClickListener { signInWithEmail() }
    }

    /** The sign-in layout has no app bar. */
    override fun getAppBar(): AppBarLayout? = null

    /** Sends the typed e-mail address and password to the server's login. */
    private fun signInWithEmail() {
        // A missing field reads as an empty string. Only the e-mail address is trimmed; the
        // password is sent exactly as typed.
        val email = findViewById<EditText>(R.id.etEmail)?.text?.toString().orEmpty().trim()
        val password = findViewById<EditText>(R.id.etPassword)?.text?.toString().orEmpty()
        // The e-mail address is checked before the password. Each failed check toasts and returns
        // before the progress shows, so no request is made.
        if (!Utils.isEmail(email)) {
            Logger.toastRes(this, R.string.please_enter_a_valid_email_address)
            return
        }
        if (password.isEmpty()) {
            Logger.toastRes(this, R.string.please_enter_your_password)
            return
        }
        showProgress()
        // Language and country come from the default locale, for example "en" and "US".
        val body = FormBody.Builder()
            .add("emailAddress", email)
            .add("password", password)
            .add("language", Locale.getDefault().language)
            .add("country", Locale.getDefault().country)
            .build()
        // The typed values travel with the callback: saveLogin needs the password, and the reset
        // offer and alerts need the e-mail address.
        ApiRequest2(this, "login/app/", body, post = true) { onEmailLoginResponse(it, email, password) }
    }

    /** Saves the session of an accepted login, or tells the user why he can't sign in. */
    private fun onEmailLoginResponse(response: ApiResponse<JSONObject>, email: String, password: String) {
        val json = response.result
        // With no JSON result, the error is reported and the failure is handled only while the
        // screen is still open; the progress is hidden either way.
        if (json == null) {
            reportError(null, response.status, "login/app/")
            if (!isFinishing) handleLoginFailure("email", response.status, email, null)
            hideProgress()
            return
        }
        // optString gives an empty string when there is no "reason", so such a reply takes the
        // else branch.
        when (val reason = json.optString("reason")) {
            "success" -> {
                // The background block holds the application context, not the activity.
                val context = applicationContext
                // If saving fails, the login is tracked as failed and any session already written
                // is cleared before the alert, so the user is not left half signed in.
                UiTasks.runAsync(this as SignInScreen) {
                    try {
                        Utils.saveLogin(context, json, password, false, false, null, null)
                        Analytics.trackLogin("email", true)
                        uiThread { it.onLoginSuccess() }
                    } catch (e: Exception) {
                        Logger.log(Log.ERROR, e)
                        Analytics.trackLogin("email", false)
                        Utils.clearSession(context)
                        uiThread {
                            it.hideProgress()
                            login.SocialLogin.showCantSignInAlert(it, "email", "android_error", email, null, error = e)
                        }
                    }
                }
            }
            "wrong_credentials" -> {
                Analytics.trackLogin("email", false)
                hideProgress()
                Logger.toastRes(this, R.string.wrong_email_or_password)
                // The toast and the reset dialog show the same message; choosing reset calls
                // resetPassword with this address.
                offerPasswordReset(email)
            }
            else -> {
                Analytics.trackLogin("email", false)
                hideProgress()
                login.SocialLogin.showCantSignInAlert(this, "email", reason, email, null)
            }
        }
    }

    /** Offers to reset the password of [email], whose password was wrong. */
    private fun offerPasswordReset(email: String) {
        com.dorderio.core.util.AlertBuilder(this).apply {
            message = getString(R.string.wrong_email_or_password)
            positiveButton(R.string.reset_password) { resetPassword(email) }
            negativeButton(android.R.string.cancel) {}
        }.display()
    }

    /** A Google user whom the server does not know yet registers on the registration screen. */
    override fun signInWithGoogle(account: GoogleSignInAccount) {
        startActivityForResult(Intent(this, SocialRegisterActivity::class.java)
            .putExtra(SocialRegisterActivity.GOOGLE_ACCOUNT_EXTRA, account), REQUEST_REGISTER)
    }

    /** Registered and signed in there, the user goes on into the app. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result of the registration screen hides the progress, but only RESULT_OK goes into
        // the app.
        if (requestCode == REQUEST_REGISTER) {
            hideProgress()
            if (resultCode == Activity.RESULT_OK) enterApp()
        }
    }

    companion object {
        private const val REQUEST_REGISTER = 9002
    }
}
