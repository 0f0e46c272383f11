package com.dorderio.app

import android.content.Context
import android.os.Looper
import android.view.View
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.fragments.tour.SetupScreenProjects
import com.dorderio.app.utilities.defaultPrefs
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account setup stores each step's answer through the back-end. */
@RunWith(RobolectricTestRunner::class)
class AccountSetupTest {
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            baseUrl = backend.start(0)
            backend.addUser("bo@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun theUserTypeAndProjectsStepsStoreTheirAnswersAndEndTheSetup() {
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val body = FormBody.Builder().add("emailAddress", "bo@example.com").add("password", "secret").build()
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        Utils.saveLogin(context, answer, "secret", false, false, null, null)

        val setup = Robolectric.buildActivity(AccountSetupActivity::class.java).setup().get()
        setup.findViewById<View>(R.id.rbPersonal).performClick()
        setup.findViewById<View>(R.id.bNext).performClick()
        idleUntil { setup.currentFragment is SetupScreenProjects && setup.findViewById<View>(R.id.cbFamily) != null }
        setup.findViewById<View>(R.id.cbFamily).performClick()
        setup.findViewById<View>(R.id.bNext).performClick()
        idleUntil { setup.isFinishing }
        assertTrue(setup.isFinishing)

        val stored = OkHttpClient().newCall(Request.Builder().url(baseUrl + "user/details")
            .header("Authorization", "Bearer " + answer.getString("auth_token")).build()).execute()
        val details = JSONObject(stored.body!!.string()).getJSONObject("details")
        assertEquals("FAMILY", details.getJSONArray("dorderio_specific_use").getString(0).uppercase())
    }
}
