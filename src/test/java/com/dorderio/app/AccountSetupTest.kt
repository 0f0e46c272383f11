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

    @Test
    fun aNewAccountsSignInOpensTheAccountSetupOverTheMainScreen() {
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val landing = Robolectric.buildActivity(LandingActivity::class.java,
            context.packageManager.getLaunchIntentForPackage(context.packageName)).setup().get()
        val signInRequest = shadowOf(landing).nextStartedActivityForResult.intent
        // The social sign-in saves a new account's login so, as the back-end answered "newly_created"
        val body = FormBody.Builder().add("emailAddress", "bo@example.com").add("password", "secret").build()
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        Utils.saveLogin(context, answer, "", true, true, null, null)
        // What an earlier test's account gave is not this new account's
        com.dorderio.app.model.Cache.userDetails = null
        shadowOf(landing).receiveResult(signInRequest, android.app.Activity.RESULT_OK, null)

        // The most recent first: the setup, started over the main screen
        assertEquals(AccountSetupActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
        assertEquals(com.dorderio.app.activity.main.MainActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePlaceholderColoursStepStoresThePickedColourInTheBrandKitAndEndsTheSetup() {
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val body = FormBody.Builder().add("emailAddress", "bo@example.com").add("password", "secret").build()
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        Utils.saveLogin(context, answer, "secret", false, false, null, null)

        val setup = Robolectric.buildActivity(AccountSetupActivity::class.java).setup().get()
        val colours = com.dorderio.app.DialogScreen.SETUP_PLACEHOLDERS_COLORS.create()
        setup.showDialog(colours, true)
        idleUntil { colours.view?.findViewById<View>(R.id.progressMain)?.visibility == View.GONE }
        colours.requireView().findViewById<View>(R.id.bPrimary).performClick()
        val picker = shadowOf(setup).nextStartedActivityForResult
        assertEquals(com.dorderio.app.activity.main.ColorPickerActivity::class.java.name, picker.intent.component!!.className)
        shadowOf(setup).receiveResult(picker.intent, android.app.Activity.RESULT_OK, android.content.Intent().putExtra("item", 0xFF112233.toInt()))
        idleUntil { colours.requireView().findViewById<android.view.ViewGroup>(R.id.bPrimary).getChildAt(1).let { (it as android.widget.TextView).text == "#112233" } }

        val auth = "Bearer " + answer.getString("auth_token")
        fun stored(path: String) = org.json.JSONArray(OkHttpClient().newCall(Request.Builder().url(baseUrl + path).header("Authorization", auth).build()).execute().body!!.string())
        val colour = (0 until stored("brand/companies/dorderio/library/colors").length()).map { stored("brand/companies/dorderio/library/colors").getJSONObject(it) }
            .single { it.getString("value").equals("#112233", true) }
        val field = stored("brand/companies/dorderio/library/contents").getJSONObject(0)
        assertEquals("colour_primary", field.getString("name"))
        assertEquals(colour.getLong("id"), field.getLong("asset_id"))

        (colours.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { setup.isFinishing }
        assertTrue(setup.isFinishing)
    }
}
