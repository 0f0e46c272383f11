/*
 * Registers a new account for a user who arrives with either a Google account or a Facebook token
 * from the launching intent. onCreate copies the intent extras into fields, and init then picks
 * the logo from whichever credential is present and stores the views in register. createAccount
 * sets registering and sends the chosen language, country and email consent down the Google or
 * Facebook sign-in path. Because the class has two supertypes, init, event handling and state
 * saving call each supertype's version explicitly, in a fixed order.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.SignInActivity
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.clearCookies
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.test.register
import com.dorderio.core.util.ViewColorUtils
import com.solrelix.dorderio.R
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * Supplies the views that Registration declares, each looked up lazily by id in
 * activity_social_register.
 */
class SocialRegisterActivity : SignInActivity(), Registration {
    companion object {
        const val LAST_NAME_EXTRA = "LAST_NAME"
        const val FACEBOOK_TOKEN_EXTRA = "FACEBOOK_TOKEN"
        const val EMAIL_EXTRA = "EMAIL"
        const val FIRST_NAME_EXTRA = "FIRST_NAME"
        const val ENTERED_CUSTOM_EMAIL_EXTRA = "ENTERED_CUSTOM_EMAIL"
        const val GOOGLE_ACCOUNT_EXTRA = "GOOGLE_ACCOUNT"
    }

    override fun getLayoutId() = R.layout.activity_social_register

    var googleAccount: GoogleSignInAccount? = null
    var facebookToken: AccessToken? = null
    var email: String? = null
    var enteredCustomEmail = false
    var firstName: String? = null
    var lastName: String? = null

    /**
     * LazyThreadSafetyMode.NONE skips locking, so each view should first be read on one thread,
     * normally the main thread.
     */
    override val emailNotificationsBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { findViewById<CheckBox>(R.id.cbEmailNotifications) }

    override val termsBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { findViewById<CheckBox>(R.id.cbTerms) }

    override val privacyBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { findViewById<CheckBox>(R.id.cbPrivacy) }

    override val termsText: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tvTerms) }

    override val privacyText: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tvPrivacy) }

    override val termsLayout: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.llTerms) }

    override val privacyLayout: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.llPrivacy) }

    override val languageField: EditText by lazy(LazyThreadSafetyMode.NONE) { findViewById<EditText>(R.id.etLanguage) }

    override val countryField: EditText by lazy(LazyThreadSafetyMode.NONE) { findViewById<EditText>(R.id.etCountry) }

    override val registerButton: Button by lazy(LazyThreadSafetyMode.NONE) { findViewById<Button>(R.id.bRegister) }

    private val appLogo: ImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.ivAppLogo) }

    override val self get() = this

    /**
     * Google takes priority: if both googleAccount and facebookToken are set, only
     * signInWithGoogle runs. In either branch, prepareRegistration runs before the sign-in call.
     */
    override fun createAccount(languageCode: String, countryCode: String, emailConsent: Boolean, validationCode: String?) {
        registering = true

        if (googleAccount != null) {
            prepareRegistration(languageCode, countryCode)
            signInWithGoogle(googleAccount!!, false, languageCode, countryCode, emailConsent)
        } else if (facebookToken != null) {
            prepareRegistration(languageCode, countryCode)
            // The optional profile fields from the intent are passed through unchanged and may be
            // null.
            signInWithFacebook(
                token = facebookToken!!,
                email = email,
                firstName = firstName,
                lastName = lastName,
                enteredCustomEmail = enteredCustomEmail,
                facebookGoogleRegister = false,
                languageCode = languageCode,
                countryCode = countryCode,
                emailNotifications = emailConsent
            )
        } else {
            // Neither credential came in the intent, so there is nothing to register with and the
            // screen closes.
            finish()
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        // Both supertypes define init, so each is named. SignInActivity's runs before
        // Registration's.
        super<SignInActivity>.init(savedInstanceState)

        super<Registration>.init(savedInstanceState)

        // With googleAccount set the logo is source_google, with only facebookToken it is
        // source_facebook, and with neither the resource id passed is 0.
        ViewColorUtils.setImage(appLogo, when {
            googleAccount != null -> R.drawable.source_google
            facebookToken != null -> R.drawable.source_facebook
            else -> 0
        })

        // Stores each on-screen view in its matching register holder through set.
        register.button.signInGoogle.set(googleSignInButton())
        register.button.signInFacebook.set(facebookSignInButton())
        register.button.register.set(registerButton)
        register.checkBox.emailNotifications.set(emailNotificationsBox)
        register.checkBox.terms.set(termsBox)
        register.checkBox.privacy.set(privacyBox)
        register.textField.language.set(languageField)
        register.textField.country.set(countryField)

        ViewColorUtils.setText(registerButton, R.string.create_account)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fields are filled before super.onCreate, so anything it triggers sees the
        // credentials instead of null.
        googleAccount = intent.getParcelableExtra(GOOGLE_ACCOUNT_EXTRA)

        facebookToken = intent.getParcelableExtra(FACEBOOK_TOKEN_EXTRA)
        email = intent.getStringExtra(EMAIL_EXTRA)
        // A missing extra reads as false.
        enteredCustomEmail = intent.getBooleanExtra(ENTERED_CUSTOM_EMAIL_EXTRA, false)
        firstName = intent.getStringExtra(FIRST_NAME_EXTRA)
        lastName = intent.getStringExtra(LAST_NAME_EXTRA)

        super.onCreate(savedInstanceState)

        setTitle(R.string.register)
    }

    override fun onEventMainThread(event: CommandEvent) {
        // Each event reaches Registration first and then SignInActivity.
        super<Registration>.onEventMainThread(event)
        super<SignInActivity>.onEventMainThread(event)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        // Both supertypes write into the same outState bundle, Registration first.
        super<Registration>.onSaveInstanceState(outState)
        super<SignInActivity>.onSaveInstanceState(outState)
    }

    override fun handleBackPress(): Boolean =
        if (super.handleBackPress())
            true
        else {
            // Nothing left on the back stack, so the registration screen is being left
            if (supportFragmentManager.backStackEntryCount <= 0) {
                // The registration views are hidden, and cookies are cleared only when isSignedIn
                // reports no signed-in user.
                applyVisibility(View.GONE)

                if (!isSignedIn())
                    clearCookies(false)
            }

            // Returns false in this branch, whether or not the views were hidden, so the press is
            // reported as not handled here.
            false
        }
}
