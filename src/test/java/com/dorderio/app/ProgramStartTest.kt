/*
 * Runs the program from its manifest's launcher under Robolectric, against one LocalBackend that
 * every test in the class shares: it starts on a free port before the first test and stops after
 * the last. Before each test the stored API base URL is pointed at that backend, so the program's
 * own requests reach it. Tests either go through the sign-in screen that the landing opens, or
 * sign in directly from the backend's login answer. They then follow each activity that
 * Robolectric records as started, build it from the recorded intent, and pump the main looper
 * while the backend answers on its own threads.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.Fragment
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.Schedule
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.fragments.create.Formats
import com.dorderio.app.fragments.library.BrandKitImages
import com.dorderio.app.utilities.configureClient
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.recycler.Recycler
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The program starts from its manifest's launcher, with the backend replacement running. */
@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            // Port 0 lets the backend pick a free port; the URL it returns is what each test
            // writes into the preferences.
            baseUrl = backend.start(0)
            // The one account that every test signs in with; the wrong-password test depends on
            // "secret" being its password.
            backend.addUser("ann@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtBackend() {
        // commit, not apply, so the URL is written synchronously before the launched activity
        // reads it.
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
    }

    /** Starts the activity that the manifest names as launcher. */
    private fun launch(): Activity {
        // The manifest decides which activity is the launcher, so the test follows it without
        // naming it; !! fails the test if no launcher is declared.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main thread's tasks until [done], while the backend answers on its own threads. */
    private fun idleUntil(done: () -> Boolean) {
        // 200 rounds of 25 ms give the backend about 5 s. If done never holds, the loop ends
        // without failing and the caller's assertions report it.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /** What the landing asked the sign-in screen for. */
    private lateinit var signInRequest: android.content.Intent

    /** Types [email] and [password] into the sign-in screen that [landing] opened and sends them. */
    private fun signIn(landing: Activity, email: String, password: String): Activity {
        // The landing opens sign-in for a result; the request is kept so that the sign-in result
        // can be handed back to the landing later.
        val started = shadowOf(landing).nextStartedActivityForResult
        signInRequest = started.intent
        assertEquals(AuthenticationActivity::class.java.name, started.intent.component!!.className)
        val signIn = Robolectric.buildActivity(AuthenticationActivity::class.java, started.intent).setup().get()
        signIn.findViewById<EditText>(R.id.etEmail).setText(email)
        signIn.findViewById<EditText>(R.id.etPassword).setText(password)
        signIn.findViewById<android.view.View>(R.id.bSignIn).performClick()
        // Either outcome ends the wait: success finishes the sign-in screen, and a rejected
        // password shows the program's toast instead.
        idleUntil { signIn.isFinishing || ShadowToast.showedToast(context.getString(R.string.wrong_email_or_password)) }
        return signIn
    }

    /** Starts the main activity that [from] opened, as Android would. */
    private fun mainActivityStartedBy(from: Activity): MainActivity {
        // Robolectric only records the started intent; building from that same intent gives the
        // activity the extras that its starter put in.
        val started = shadowOf(from).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
    }

    @Test
    fun aSignedOutStartSignsInThroughTheBackendAndLandsOnTheFirstTab() {
        val landing = launch()
        // A signed-out start must land on LandingActivity, not go straight to the main activity.
        assertEquals(LandingActivity::class.java, landing.javaClass)
        val signIn = signIn(landing, "ann@example.com", "secret")
        assertTrue(signIn.isFinishing)
        assertTrue(isSignedIn)
        // No user preference may hold the password itself as its value.
        assertFalse(userPrefs.all.values.contains("secret"))
        // Hands the sign-in screen's result code back to the landing, as Android does when sign-in
        // returns; the landing then finishes and starts the main activity.
        shadowOf(landing).receiveResult(signInRequest, shadowOf(signIn).resultCode, null)
        assertTrue(landing.isFinishing)
        val main = mainActivityStartedBy(landing)
        // Lets the main activity's queued fragment work run before the selected tab and content
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        val first = main.tabs.first()
        assertEquals(first, main.bottomTabs.getTabAt(main.bottomTabs.selectedTabPosition)!!.tag)
        // The shown content must have the class that the DrawerItem of the first tab's name
        // creates; create() builds an instance only to compare classes.
        assertEquals(DrawerItem.valueOf(first.name).screen.create().javaClass, main.contentFragment!!.javaClass)
    }

    @Test
    fun aWrongPasswordShowsTheProgramsErrorAndLeavesTheUserSignedOut() {
        val signIn = signIn(launch(), "ann@example.com", "wrong")
        assertTrue(ShadowToast.showedToast(context.getString(R.string.wrong_email_or_password)))
        assertFalse(signIn.isFinishing)
        assertFalse(isSignedIn)
    }

    /** Signs in as the program does, with the backend's answer to its login. */
    private fun signInDirectly() {
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        val answer = OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute()
        // Stores the backend's JSON login answer as the program does, so tests that need a
        // signed-in user skip the sign-in screen.
        Utils.saveLogin(context, JSONObject(answer.body!!.string()), "secret", false, false, null, null)
    }

    @Test
    fun aSignedInUsersCredentialsGoToNoOtherHost() {
        signInDirectly()
        var sent: Request? = null
        // Added after the program's own configureClient setup, this interceptor records the
        // request and answers with an empty 200, so no network is used.
        val client = configureClient(OkHttpClient.Builder()).addInterceptor { chain ->
            sent = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("".toResponseBody()).build()
        }.build()
        client.newCall(Request.Builder().url("http://elsewhere.example/page").build()).execute().close()
        // The Cookie header must still be present (the !! fails otherwise), but without
        // user_token, and no Authorization header may go to a foreign host.
        assertFalse(sent!!.header("Cookie")!!.contains("user_token"))
        assertEquals(null, sent!!.header("Authorization"))
    }

    @Test
    fun aSignedInStartGoesStraightToTheMainActivity() {
        signInDirectly()
        val landing = launch()
        // With a stored login the landing finishes at once and starts only the main activity,
        // never a sign-in screen.
        assertTrue(landing.isFinishing)
        mainActivityStartedBy(landing)
        assertEquals(null, shadowOf(landing).nextStartedActivity)
    }

    /** The list in each tab's screen that shows the first page of the backend's data for it. */
    private val backendLists = mapOf(
        BottomTab.CREATE to Formats::class.java,
        BottomTab.MORE to Formats::class.java,
        BottomTab.PROJECTS to UserProjects::class.java,
        BottomTab.IMAGES to BrandKitImages::class.java,
        BottomTab.SCHEDULE to Schedule::class.java
    )

    /** The list of [type] in [fragment] or in the pages that it holds. */
    private fun findList(fragment: Fragment, type: Class<*>): Recycler<*>? =
        if (type.isInstance(fragment)) fragment as Recycler<*>
        else if (!fragment.isAdded) null
        else fragment.childFragmentManager.fragments.firstNotNullOfOrNull { findList(it, type) }

    @Test
    fun eachBottomTabOpensItsScreen() {
        signInDirectly()
        val main = mainActivityStartedBy(launch())
        for ((position, tab) in main.tabs.withIndex()) {
            main.bottomTabs.getTabAt(position)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(tab.name, DrawerItem.valueOf(tab.name).screen.create().javaClass, main.contentFragment!!.javaClass)
            // Tabs without a backend list need no data wait.
            val type = backendLists[tab] ?: continue
            var list: Recycler<*>? = null
            // The list is looked up again each round, because the tab's pages may attach their
            // fragments only after later looper passes.
            idleUntil { list = findList(main.contentFragment!!, type); list?.items?.isNotEmpty() == true }
            assertTrue(tab.name, list?.items?.isNotEmpty() == true)
        }
    }
}
