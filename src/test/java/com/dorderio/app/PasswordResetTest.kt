/*
 * Drives the sign-in screen with a wrong password and checks that the reset it offers reaches the
 * backend. One local backend with one user serves the whole class, and each test points the app's
 * base URL at it. The test launches the app's launcher activity and follows the intent that
 * activity starts for a result into AuthenticationActivity. It then clicks through two alert
 * dialogs and reads the stored reset request back from the backend over HTTP.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import backend.LocalBackend
import com.dorderio.app.utilities.defaultPrefs
import com.solrelix.dorderio.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A user whose password was wrong asks the backend to reset it from the sign-in screen. */
@RunWith(RobolectricTestRunner::class)
class PasswordResetTest {
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            // The returned base URL is written into the app's preferences by the test and prefixed
            // to the test's own requests.
            baseUrl = backend.start(0)
            backend.addUser("ann@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs queued main-looper work and checks the condition up to 600 times with a 25 ms sleep
     * between checks, which is roughly 15 seconds of sleeping. On timeout it returns quietly and
     * leaves the following assertions to fail.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    private fun latestAlert(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    @Test
    fun aWrongPasswordOffersAResetThatTheBackendIsAskedFor() {
        // commit writes synchronously, unlike apply, so the URL is in place before any activity
        // reads it.
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val landing = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        // Robolectric records started activities instead of launching them, so the sign-in screen
        // is built by hand from the recorded intent.
        val started = shadowOf(landing).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(AuthenticationActivity::class.java, started.intent).setup().get()
        signIn.findViewById<EditText>(R.id.etEmail).setText("ann@example.com")
        signIn.findViewById<EditText>(R.id.etPassword).setText("wrong")
        signIn.findViewById<android.view.View>(R.id.bSignIn).performClick()

        idleUntil { latestAlert()?.isShowing == true }
        val offer = latestAlert()!!
        assertEquals(context.getString(R.string.reset_password), offer.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The offer dialog can still be the latest one right after the click, so the wait also
        // requires a different dialog to be showing.
        idleUntil { latestAlert() !== offer && latestAlert()?.isShowing == true }
        val sent = latestAlert()
        assertNotNull(sent)
        assertEquals(context.getString(R.string.password_reset_sent), sent!!.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())

        // The backend keeps the request for the address that the user typed.
        val kept = OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/reset").build()).execute()
        assertEquals("ann@example.com", JSONObject(kept.body!!.string()).getString("emailAddress"))
    }
}
