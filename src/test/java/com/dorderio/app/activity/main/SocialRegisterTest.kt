/*
 * Runs the Google sign-up path against a LocalBackend whose base URL is put in the default
 * preferences, so the app's requests go to it. The sign-in screen receives a Google account and
 * starts the registration screen for a result. The first attempt is rejected until both terms rows
 * are tapped; registering then sends the user's choices, which the test reads back over HTTP.
 * Afterwards a password is set through a fresh sign-in screen and checked with an e-mail login on
 * the backend. idleUntil never fails by itself, so each wait is followed by an assertion.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import backend.LocalBackend
import com.dorderio.app.AuthenticationActivity
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.authToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A Google user whom the backend doesn't know registers on the registration screen, goes on into the app and sets a password. */
@RunWith(RobolectricTestRunner::class)
class SocialRegisterTest {
    private val backend = LocalBackend()
    /**
     * A getter, so every use reads the application of the running test rather than one captured
     * earlier.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = backend.stop()

    private fun idleUntil(done: () -> Boolean) {
        // Up to 400 polls with 25 ms sleeps, about 10 seconds of waiting plus the time the looper
        // takes.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun aNewGoogleUserAcceptsTheTermsAndIsRegisteredWithHisChoices() {
        // The backend is started with port 0, and the URL it returns is used for every request
        // below.
        val baseUrl = backend.start(0)
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val account = GoogleSignInAccount.zaa("1", "google-id-token", "cy@example.com", "Cy Doe", "Cy", "Doe", null, Long.MAX_VALUE / 1000, "1", emptySet<com.google.android.gms.common.api.Scope>())

        val signIn = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        signIn.onGoogleAccount(account)
        var started: android.content.Intent? = null
        // peek leaves the intent in the queue, and also stores it in started. That same intent is
        // later handed to receiveResult.
        idleUntil { shadowOf(signIn).peekNextStartedActivityForResult()?.also { started = it.intent } != null }
        assertEquals(SocialRegisterActivity::class.java.name, started!!.component!!.className)

        val register = Robolectric.buildActivity(SocialRegisterActivity::class.java, started).setup().get()
        register.findViewById<EditText>(R.id.etLanguage).setText("de")
        register.findViewById<EditText>(R.id.etCountry).setText("at")
        register.findViewById<View>(R.id.cbEmailNotifications).performClick()
        // The first attempt is made before the terms and privacy rows are tapped. It must only
        // show the toast and leave the screen open.
        register.findViewById<View>(R.id.bRegister).performClick()
        assertTrue(ShadowToast.showedToast(context.getString(R.string.please_accept_the_terms_and_privacy_policy)))
        assertFalse(register.isFinishing)

        register.findViewById<View>(R.id.llTerms).performClick()
        register.findViewById<View>(R.id.llPrivacy).performClick()
        register.findViewById<View>(R.id.bRegister).performClick()
        // The second attempt registers. The screen finishes with RESULT_OK once the backend has
        // answered, after which the user counts as signed in.
        idleUntil { register.isFinishing }
        assertTrue(register.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        assertTrue(isSignedIn)

        val user = OkHttpClient().newCall(Request.Builder().url(baseUrl + "user").header("Authorization", "Bearer $authToken").build())
            .execute().use { JSONObject(it.body!!.string()) }
        assertEquals("cy@example.com", user.getString("email"))
        assertEquals("de", user.getString("language"))
        // Entered as "at", so the country must be upper-cased on the way to the backend.
        assertEquals("AT", user.getString("country"))
        // The checkbox was clicked once, so e-mail notifications are "1".
        assertEquals("1", user.getString("email_notifications"))

        // The registration result is handed back by hand, because Robolectric does not deliver it,
        // and the sign-in screen must then finish.
        shadowOf(signIn).receiveResult(started, Activity.RESULT_OK, null)
        assertTrue(signIn.isFinishing)

        // He sets a password of his own in the account's settings, with which he then signs in by e-mail.
        val settings = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        settings.updateSettingsAndEnter("cy-secret")
        idleUntil { settings.isFinishing }
        assertTrue(ShadowToast.showedToast(context.getString(R.string.password_changed)))
        val login = FormBody.Builder().add("emailAddress", "cy@example.com").add("password", "cy-secret").build()
        val reason = OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(login).build()).execute()
            .use { JSONObject(it.body!!.string()).getString("reason") }
        assertEquals("success", reason)
    }
}
