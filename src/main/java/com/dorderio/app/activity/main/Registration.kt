package com.dorderio.app.activity.main

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dorderio.app.model.CommandEvent
import com.dorderio.core.util.iToastRes
import com.solrelix.dorderio.R
import java.util.Locale

/**
 * A screen where a new user creates his account: he accepts the terms and the privacy policy,
 * says whether he wants e-mail notifications, and gives his language and country (the device's
 * when left empty); the register button then hands all of it to [createAccount].
 */
interface Registration {
    val emailNotificationsBox: CheckBox
    val termsBox: CheckBox
    val privacyBox: CheckBox
    val termsText: TextView
    val privacyText: TextView
    val termsLayout: View
    val privacyLayout: View
    val languageField: EditText
    val countryField: EditText
    val registerButton: Button

    /** The screen's activity. */
    val self: Activity

    /** Creates the account in [languageCode] and [countryCode], with the user's [emailConsent]. */
    fun createAccount(languageCode: String, countryCode: String, emailConsent: Boolean, validationCode: String?)

    fun init(savedInstanceState: Bundle?) {
        termsText.setText(R.string.i_accept_the_terms)
        privacyText.setText(R.string.i_accept_the_privacy_policy)
        // A tap on a line ticks its box.
        termsLayout.setOnClickListener { termsBox.toggle() }
        privacyLayout.setOnClickListener { privacyBox.toggle() }
        if (languageField.text.isNullOrEmpty()) languageField.setText(Locale.getDefault().language)
        if (countryField.text.isNullOrEmpty()) countryField.setText(Locale.getDefault().country)
        savedInstanceState?.let {
            termsBox.isChecked = it.getBoolean(KEY_TERMS)
            privacyBox.isChecked = it.getBoolean(KEY_PRIVACY)
            emailNotificationsBox.isChecked = it.getBoolean(KEY_EMAIL_NOTIFICATIONS)
        }
        registerButton.setOnClickListener { register() }
    }

    /** Creates the account once the terms and the privacy policy are accepted. */
    fun register() {
        if (!termsBox.isChecked || !privacyBox.isChecked) {
            iToastRes(self, R.string.please_accept_the_terms_and_privacy_policy)
            return
        }
        val language = languageField.text.toString().trim().ifEmpty { Locale.getDefault().language }
        val country = countryField.text.toString().trim().ifEmpty { Locale.getDefault().country }
        createAccount(language.lowercase(Locale.ROOT), country.uppercase(Locale.ROOT), emailNotificationsBox.isChecked, null)
    }

    /** Registration hears no command of its own. */
    fun onEventMainThread(event: CommandEvent) {}

    fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_TERMS, termsBox.isChecked)
        outState.putBoolean(KEY_PRIVACY, privacyBox.isChecked)
        outState.putBoolean(KEY_EMAIL_NOTIFICATIONS, emailNotificationsBox.isChecked)
    }

    private companion object {
        const val KEY_TERMS = "registrationTerms"
        const val KEY_PRIVACY = "registrationPrivacy"
        const val KEY_EMAIL_NOTIFICATIONS = "registrationEmailNotifications"
    }
}
