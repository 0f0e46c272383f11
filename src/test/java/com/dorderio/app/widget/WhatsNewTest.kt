/*
 * Drives the what's-new sheet inside a ContainerActivity against a local backend, with a user
 * signed in. The companion object starts the backend once for the whole class and registers one
 * account. Before each test, the preferences point the app at that backend, a login is posted over
 * HTTP, and its JSON answer is saved as the session. Each test then opens the sheet and clicks one
 * of its buttons. It then polls the backend through ApiRequest, idling the main looper between
 * tries, until the expected field shows up.
 */
package com.dorderio.app.widget

import android.content.Context
import android.os.Looper
import android.widget.TextView
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.Incentive
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.ApiRequestCallback
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.classKey
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sheet that tells what is new in the release, shown over a screen, signed in. */
@RunWith(RobolectricTestRunner::class)
class WhatsNewTest {
    companion object {
        /**
         * One backend is shared by every test in the class. baseUrl is lateinit, so reading it
         * before startBackend has run throws.
         */
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            // The value start returns becomes the base URL. signIn writes it into the preferences
            // and joins it with relative paths such as "login/app/".
            baseUrl = backend.start(0)
            backend.addUser("ann@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // commit writes synchronously, unlike apply, so the stored address is in place before the
        // login below and before anything that reads the preferences.
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        // This is a blocking call on a fresh OkHttpClient. body!! fails the setup if the answer
        // has no body, and a body that is not JSON makes JSONObject throw.
        val answer = OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute()
        // Stores the login answer as the current session, so the ApiRequest calls in the tests run
        // as this user.
        Utils.saveLogin(context, JSONObject(answer.body!!.string()), "secret", false, false, null, null)
    }

    @Test
    fun whatsNewShowsItsEntriesAndMarksTheOnboardingSeenWhenClosed() {
        val intent = Screen.BLANK.toIntent().setClass(context, ContainerActivity::class.java)
        val host = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        host.showDialogScreen(DialogScreen.WHATS_NEW_IN_RELEASE, immediately = true)
        // The fragments are read without idling the looper, so this relies on immediately = true
        // having added the sheet at once. single() fails if there are no sheets or several.
        val sheet = host.supportFragmentManager.fragments.filterIsInstance<WhatsNewInRelease>().single()
        val view = sheet.requireView()
        assertEquals("Try Acme Teams", view.findViewById<TextView>(R.id.bTryNow).text.toString())
        assertEquals(context.getString(R.string.got_it), view.findViewById<TextView>(R.id.bAction).text.toString())
        // The version-shown preference must already be written while the sheet is open, before any
        // button is clicked.
        assertEquals(3, defaultPrefs.getInt("prefsKeyWhatsNewInReleaseVersionShown", 0))

        view.findViewById<TextView>(R.id.bAction).performClick()
        var seen: JSONObject? = null
        // Up to 200 tries, 25 ms apart (about 5 s). Each try runs pending main-looper work, then
        // reads the profile. The loop stops as soon as seen_pages is present.
        for (attempt in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            // parseResponse returns the raw responseJson, so execute yields the whole profile
            // object, or null.
            seen = ApiRequest(context, "user/profile").execute(object : ApiRequestCallback() {
                override fun parseResponse() = responseJson
            }) as JSONObject?
            if (seen?.has("seen_pages") == true) break
            Thread.sleep(25)
        }
        assertTrue(sheet.dismissed)
        // seen!! fails if no try got a profile. The first seen page must be business_onboarding.
        assertEquals("business_onboarding", seen!!.getJSONArray("seen_pages").getString(0))
    }

    @Test
    fun tryingTheBusinessFeatureTellsTheBackendOfTheSetupIncentive() {
        val intent = Screen.BLANK.toIntent().setClass(context, ContainerActivity::class.java)
        val host = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        host.showDialogScreen(DialogScreen.WHATS_NEW_IN_RELEASE, immediately = true)
        val sheet = host.supportFragmentManager.fragments.filterIsInstance<WhatsNewInRelease>().single()
        sheet.requireView().findViewById<TextView>(R.id.bTryNow).performClick()
        var told: JSONObject? = null
        for (attempt in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            told = ApiRequest(context, "user/incentives").execute(object : ApiRequestCallback() {
                override fun parseResponse() = responseJson
            }) as JSONObject?
            if (told?.has("incentive") == true) break
            Thread.sleep(25)
        }
        // The backend must hold exactly the key that classKey gives for Incentive.SETUP_START.
        // told!! fails if the incentive never appeared within the tries.
        assertEquals(classKey(Incentive.SETUP_START), told!!.getString("incentive"))
    }
}
