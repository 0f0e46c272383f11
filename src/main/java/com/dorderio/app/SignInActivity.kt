package com.dorderio.app

import android.os.Bundle
import android.view.View
import com.dorderio.app.model.CommandEvent
import com.dorderio.core.util.applyVisibility
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.appbar.AppBarLayout
import login.SocialLogin

/**
 * Base of the screens that sign a user in, or up, with his Google or Facebook account: the layout
 * that [getLayoutId] names is set up in [init]; the flows are those of [SocialSignInActivity]. A
 * screen that signs in finishes with RESULT_OK.
 */
abstract class SignInActivity : SocialSignInActivity() {
    /** True once the screen has sent the account that it creates. */
    var registering = false

    abstract fun getLayoutId(): Int

    override fun getLayoutResId(): Int = getLayoutId()

    override fun createView(savedInstanceState: Bundle?) = init(savedInstanceState)

    /** Sets up the screen's views; the sign-in buttons start their flows. */
    open fun init(savedInstanceState: Bundle?) {
        registering = savedInstanceState?.getBoolean(KEY_REGISTERING) ?: false
        setupSocialSignIn(savedInstanceState)
    }

    /** The screen hears no command of its own. */
    open fun onEventMainThread(event: CommandEvent) {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_REGISTERING, registering)
    }

    override fun getAppBar(): AppBarLayout? = appBarLayout()

    fun googleSignInButton(): View? = googleButton

    fun facebookSignInButton(): View? = facebookButton

    /** Shows or hides ([visibility]) the progress of the sign-in. */
    fun applyVisibility(visibility: Int) {
        progressBubble?.let { applyVisibility(visibility, it) }
    }

    /** The account is about to be created in [languageCode] and [countryCode]: the progress shows. */
    fun prepareRegistration(languageCode: String, countryCode: String) {
        SocialLogin.onFlowStarted(this, "register", 0, "$languageCode-$countryCode", "sign_up")
        showProgress()
    }

    /** Signs in with the Google [account], creating the user in [languageCode] and [countryCode] with his e-mail consent. */
    fun signInWithGoogle(account: GoogleSignInAccount, reactivate: Boolean, languageCode: String?, countryCode: String?,
                         emailNotifications: Boolean?) =
        SocialLogin.initializeGoogleLogin(this, account, reactivate, languageCode, countryCode, emailNotifications)

    /** Signs in with the Facebook [token], creating the user in [languageCode] and [countryCode] with his e-mail consent. */
    fun signInWithFacebook(token: AccessToken, email: String?, firstName: String?, lastName: String?, enteredCustomEmail: Boolean,
                           facebookGoogleRegister: Boolean, languageCode: String?, countryCode: String?, emailNotifications: Boolean?) =
        SocialLogin.initializeFacebookLogin(this, token, email, firstName, false, languageCode, countryCode, emailNotifications, lastName)

    companion object {
        private const val KEY_REGISTERING = "registering"
    }
}
