/*
 * Drives the account setup activity under Robolectric against an in-process LocalBackend, then
 * reads back over plain HTTP what each setup step stored. The companion starts one backend for the
 * whole class and registers the single user that every test signs in as. Each test first writes
 * the backend's address into the default preferences, then signs in by posting to login/app/ and
 * saving the answer with Utils.saveLogin. Only after that does it build an activity, so the
 * activity starts with both the address and a login in place. Steps are then clicked through, with
 * idleUntil letting queued main-looper work and background network answers land before each check.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.activity.main.ColorPickerActivity
import com.dorderio.app.fragments.tour.SetupChoicePage
import com.dorderio.app.fragments.tour.SetupDialogFragment
import com.dorderio.app.fragments.tour.SetupPlaceholdersColors
import com.dorderio.app.fragments.tour.SetupPlaceholdersCompany
import com.dorderio.app.fragments.tour.SetupPlaceholdersContact
import com.dorderio.app.fragments.tour.SetupPlaceholdersFonts
import com.dorderio.app.fragments.tour.SetupScreenBusiness
import com.dorderio.app.fragments.tour.SetupScreenEmployees
import com.dorderio.app.fragments.tour.SetupScreenProjects
import com.dorderio.app.model.UserProjectsType
import com.dorderio.app.model.UserType
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.core.util.displayName
import com.dorderio.core.util.toStorageValue
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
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
            // The returned string is used as a prefix, with paths such as login/app/ appended
            // directly, so it is expected to end with a slash.
            baseUrl = backend.start(0)
            // The one account of the class; the same password is passed to saveLogin in the tests
            // that sign in with it.
            backend.addUser("bo@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /**
     * A getter rather than a stored value, so each access returns the Application of the test now
     * running, since Robolectric builds a new one for each test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Polls up to 200 rounds: each runs every task queued on the main looper, checks done, then
     * sleeps 25 ms so background threads can post results. That is about 5 s of sleeping in all;
     * on timeout it returns silently, so the caller's next step or assertion is what fails.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun theUserTypeAndProjectsStepsStoreTheirAnswersAndEndTheSetup() {
        // commit writes synchronously, so the address is stored before the login call and the
        // activity read it.
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val body = FormBody.Builder().add("emailAddress", "bo@example.com").add("password", "secret").build()
        // Signs in outside the app; the JSON answer holds auth_token, used again below to query
        // the backend as this user.
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        // Saves the login as the app does after a sign-in, with the password and two false flags;
        // the second test passes an empty password and two true flags for a new account.
        Utils.saveLogin(context, answer, "secret", false, false, null, null)

        // setup() takes the activity through create, start and resume, so the first step's views
        // already exist.
        val setup = Robolectric.buildActivity(AccountSetupActivity::class.java).setup().get()
        // Picking the personal type and pressing Next leads to the projects step, which is shown
        // asynchronously; hence the wait for both the fragment and its checkbox.
        setup.findViewById<View>(R.id.rbPersonal).performClick()
        setup.findViewById<View>(R.id.bNext).performClick()
        idleUntil { setup.currentFragment is SetupScreenProjects && setup.findViewById<View>(R.id.cbFamily) != null }
        setup.findViewById<View>(R.id.cbFamily).performClick()
        setup.findViewById<View>(R.id.cbOther).performClick()
        // Other takes free text; the stored answer is Other's display name, a space, then this
        // text, as the assertion below expects.
        setup.findViewById<EditText>(R.id.etOther).setText("Beekeeping club")
        setup.findViewById<View>(R.id.bNext).performClick()
        // The last Next stores the answers and finishes the activity; the wait covers the round
        // trip to the backend.
        idleUntil { setup.isFinishing }
        assertTrue(setup.isFinishing)

        val stored = OkHttpClient().newCall(Request.Builder().url(baseUrl + "user/details")
            .header("Authorization", "Bearer " + answer.getString("auth_token")).build()).execute()
        val details = JSONObject(stored.body!!.string()).getJSONObject("details")
        // Family was clicked first, so it is element 0; uppercasing the stored value makes the
        // check ignore the case it was stored in.
        assertEquals("FAMILY", details.getJSONArray("dorderio_specific_use").getString(0).uppercase())
        // Other, the last choice, with what was typed
        assertEquals(UserProjectsType.OTHER_PROJECTS.displayName + " Beekeeping club", details.getJSONArray("dorderio_specific_use").let { it.getString(it.length() - 1) })
        // The user type step's answer is kept after the projects step's
        assertEquals(UserType.PERSONAL.toStorageValue(), details.getJSONArray("dorderio_general_use").getString(0))
    }

    @Test
    fun aNewAccountsSignInOpensTheAccountSetupOverTheMainScreen() {
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        // Starts the landing activity with the launcher's intent, as a tap on the app icon would;
        // it is expected to start a sign-in activity for a result, captured next so it can be
        // answered later.
        val landing = Robolectric.buildActivity(LandingActivity::class.java,
            context.packageManager.getLaunchIntentForPackage(context.packageName)).setup().get()
        val signInRequest = shadowOf(landing).nextStartedActivityForResult.intent
        // The social sign-in saves a new account's login so, as the back-end answered "newly_created"
        val body = FormBody.Builder().add("emailAddress", "bo@example.com").add("password", "secret").build()
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        Utils.saveLogin(context, answer, "", true, true, null, null)
        // What an earlier test's account gave is not this new account's
        com.dorderio.app.model.Cache.userDetails = null
        // Answering the sign-in request with RESULT_OK is what makes the landing activity choose
        // which screens to start.
        shadowOf(landing).receiveResult(signInRequest, android.app.Activity.RESULT_OK, null)

        // The most recent first: the setup, started over the main screen
        assertEquals(AccountSetupActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
        // Popped second, so the main activity was started before the setup, leaving the setup on
        // top of it.
        assertEquals(com.dorderio.app.activity.main.MainActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
    }

    @Test
    fun aBusinessGoesOnToItsPlaceholdersWhoseColourIsStoredInTheBrandKitAndTheSetupEnds() {
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val body = FormBody.Builder().add("emailAddress", "bo@example.com").add("password", "secret").build()
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        Utils.saveLogin(context, answer, "secret", false, false, null, null)

        val setup = Robolectric.buildActivity(AccountSetupActivity::class.java).setup().get()
        // The business type sends the flow through two list steps, the kind of business and its
        // size, before the projects step.
        setup.findViewById<View>(R.id.rbBusiness).performClick()
        setup.findViewById<View>(R.id.bNext).performClick()
        // The kind of business, then its size: the first answer of each
        for (step in listOf(SetupScreenBusiness::class.java, SetupScreenEmployees::class.java)) {
            // Row 0 can be clicked only once the list has laid out children, so the wait checks
            // childCount as well as the current fragment.
            idleUntil { step.isInstance(setup.currentFragment) && (setup.currentFragment as SetupChoicePage).recyclerView.childCount > 0 }
            (setup.currentFragment as SetupChoicePage).recyclerView.getChildAt(0).performClick()
        }
        idleUntil { setup.currentFragment is SetupScreenProjects && setup.findViewById<View>(R.id.cbAspiringEntrepeneur) != null }
        setup.findViewById<View>(R.id.cbAspiringEntrepeneur).performClick()
        // For a business, this Next does not end the setup: the placeholder dialogs follow.
        setup.findViewById<View>(R.id.bNext).performClick()

        // Waits for a showing dialog fragment of the given class whose progressMain view is GONE;
        // step!! throws if none appeared before idleUntil gave up.
        fun <T : SetupDialogFragment> shown(type: Class<T>): T {
            var step: T? = null
            idleUntil {
                // The showing check skips any fragment of the same class whose dialog is not
                // showing.
                step = setup.supportFragmentManager.fragments.filterIsInstance(type).firstOrNull { it.dialog?.isShowing == true }
                step?.view?.findViewById<View>(R.id.progressMain)?.visibility == View.GONE
            }
            return step!!
        }
        // The dialog's positive button moves on to the next placeholder step.
        fun next(step: SetupDialogFragment) = (step.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val company = shown(SetupPlaceholdersCompany::class.java)
        company.requireView().findViewById<EditText>(R.id.etCompanyName).setText("Bo's Bakery")
        company.requireView().findViewById<EditText>(R.id.etShortTagline).setText("Fresh daily")
        next(company)
        next(shown(SetupPlaceholdersContact::class.java))

        val colours = shown(SetupPlaceholdersColors::class.java)
        // Tapping the primary slot starts ColorPickerActivity for a result; the test answers it
        // instead of running the picker.
        colours.requireView().findViewById<View>(R.id.bPrimary).performClick()
        val picker = shadowOf(setup).nextStartedActivityForResult
        assertEquals(ColorPickerActivity::class.java.name, picker.intent.component!!.className)
        // 0xFF112233 is an ARGB colour with full alpha; the slot is then expected to show #112233,
        // without the alpha byte.
        shadowOf(setup).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("item", 0xFF112233.toInt()))
        // The slot's second child is its text label.
        idleUntil { (colours.requireView().findViewById<ViewGroup>(R.id.bPrimary).getChildAt(1) as TextView).text == "#112233" }

        val auth = "Bearer " + answer.getString("auth_token")
        fun stored(path: String) = JSONArray(OkHttpClient().newCall(Request.Builder().url(baseUrl + path).header("Authorization", auth).build()).execute().body!!.string())
        val kit = stored("brand/companies/dorderio/library/colors")
        // single fails unless exactly one kit colour has this value, compared ignoring case.
        val colour = (0 until kit.length()).map { kit.getJSONObject(it) }.single { it.getString("value").equals("#112233", true) }
        val field = stored("brand/companies/dorderio/library/contents").getJSONObject(0)
        assertEquals("colour_primary", field.getString("name"))
        // The first placeholder field, colour_primary, must point at that kit colour's id.
        assertEquals(colour.getLong("id"), field.getLong("asset_id"))
        // The company step's answers are kept after the contact step's
        val placeholders = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "user/placeholders").header("Authorization", auth).build()).execute().body!!.string()).getJSONObject("placeholders")
        assertEquals("Bo's Bakery", placeholders.getString("company_name"))
        assertEquals("Fresh daily", placeholders.getString("slogan_short"))

        // Next on the colours step leads to the fonts step; its own Next ends the setup.
        next(colours)
        // The fonts step (FontReplacementTest picks one) comes last.
        next(shown(SetupPlaceholdersFonts::class.java))
        idleUntil { setup.isFinishing }
        assertTrue(setup.isFinishing)
    }
}
