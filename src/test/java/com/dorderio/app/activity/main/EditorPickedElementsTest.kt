/*
 * Drives the app under Robolectric from its launcher activity through My projects into the design
 * editor, against a LocalBackend that is started once for the class. It then checks the command
 * the editor sends to its web view after a sticker is picked. Before each test, signIn points the
 * app's URL preferences at the backend and saves a real login. The editor's controller is kept so
 * that it can be torn down after each test. The test plays the page by calling the editor's
 * JavaScript bridge, and reads the last script the web view was asked to evaluate.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.fragment.app.Fragment
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.BottomTab
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.defaultPrefs
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.After

/**
 * Elements picked in the editor's pull-out pickers, in the design editor opened from My projects
 * with the backend replacement running; the test reads what the editor sends to the page.
 */
@RunWith(RobolectricTestRunner::class)
class EditorPickedElementsTest {
    /**
     * One backend and one base URL serve every test. baseUrl is lateinit, so any read before
     * startBackend has run throws.
     */
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            // start(0) returns the base URL that every preference and request in the class is
            // built from.
            baseUrl = backend.start(0)
            // The login in signIn posts this same email and password, so the two pairs must stay
            // equal.
            backend.addUser("ann@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /**
     * This is a getter and not a stored value, so it returns the application Robolectric created
     * for the current test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // The API and storage URLs are the backend's base URL itself, while the web and
        // marketplace URLs add "web/" and "marketplace/". commit writes synchronously, so the
        // values are in place before anything reads them.
        defaultPrefs.edit().putString("api_base_url", baseUrl).putString("api_web_url", baseUrl + "web/")
            .putString("api_storage_url", baseUrl).putString("api_marketplace_url", baseUrl + "marketplace/").commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        // The login is a real blocking OkHttp call. An empty body fails at the !!, and a non-JSON
        // answer fails in JSONObject, so the test fails during setup.
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        Utils.saveLogin(context, answer, "secret", false, false, null, null)
    }

    /**
     * This is set only by openFirstProject. The safe calls in stopListening cover a test that
     * never reached the editor.
     */
    private var editorController: org.robolectric.android.controller.ActivityController<DesignEditorActivity>? = null

    @After
    fun stopListening() {
        // Takes the editor through the end of its lifecycle after each test, and does nothing when
        // none was opened.
        editorController?.pause()?.stop()?.destroy()
    }

    private fun idleUntil(done: () -> Boolean) {
        // Polls at most 600 rounds of 25 ms, about 15 seconds. Each round runs all queued
        // main-looper tasks before it checks. On timeout it returns quietly, so the caller's next
        // !! or assertion is what fails.
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * A depth-first search of the fragment tree for the first UserProjects. A fragment that is not
     * added is skipped before its childFragmentManager is read.
     */
    private fun findList(fragment: Fragment): UserProjects? =
        if (fragment is UserProjects) fragment
        else if (!fragment.isAdded) null
        else fragment.childFragmentManager.fragments.firstNotNullOfOrNull { findList(it) }

    /** Starts the launcher, opens the first of My projects and lets its page report itself loaded. */
    private fun openFirstProject(): DesignEditorActivity {
        // The landing class is loaded by name from the launch intent, so the test follows whatever
        // activity the package launches.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val landing = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
        // Selects the projects tab by its index in main.tabs. If PROJECTS were missing, indexOf
        // would give -1, getTabAt would give null, and the !! would throw.
        main.bottomTabs.getTabAt(main.tabs.indexOf(BottomTab.PROJECTS))!!.select()
        var list: UserProjects? = null
        // The list is looked up again on each round. Polling stops once the row at headerCount(),
        // the first index after the header rows, has a bound view holder.
        idleUntil { list = findList(main.contentFragment!!); list?.let { it.recyclerView.findViewHolderForAdapterPosition(it.headerCount()) } != null }
        list!!.recyclerView.findViewHolderForAdapterPosition(list!!.headerCount())!!.itemView.performClick()
        // peek leaves the started intent queued, so nextStartedActivity below can still take it.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        editorController = Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val editor = editorController!!.get()
        // The web view runs no script, so the test plays the page's load event for book 201
        // itself.
        editor.page().onEvent("editorLoaded", """{"book_id": "201"}""", null, null)
        // Waits for the project's pages and the editor's ready flag. The editor is returned even
        // if the wait timed out.
        idleUntil { editor.project?.pages?.isNotEmpty() == true && editor.isEditorReady }
        return editor
    }

    /**
     * The object the editor registered under the name "Android". The cast fails if it is not an
     * EditorJsBridge.
     */
    private fun DesignEditorActivity.page() = shadowOf(webView).getJavascriptInterface("Android") as EditorJsBridge

    /**
     * The last evaluated script, or an empty string. Escaped slashes "\/" are turned back into "/"
     * so that URLs match as plain text.
     */
    private fun DesignEditorActivity.sent(): String = shadowOf(webView).lastEvaluatedJavascript.orEmpty().replace("\\/", "/")

    /** Answers the editor's last command as the page does, with the new element's [id]. */
    private fun DesignEditorActivity.answer(id: String) = shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"$id\"")

    @Test
    fun aStickerPickedInThePullOutPanelIsAddedToThePage() {
        val editor = openFirstProject()
        // The url holds the sticker's id, "st-7", which is the value the assertion expects under
        // "sticker_id".
        val sticker = EditorElement("st-7", ElementType.sticker).apply {
            url = "st-7"; thumbUrl = baseUrl + "stickers/st-7.png"; size = Size(200, 100)
        }
        // Sent as if from the pull-out StickerPicker. The editor reacts through the main looper,
        // so the next line polls.
        CommandEvent("cmdElementSelected", "StickerPicker", obj = sticker).send()
        idleUntil { editor.sent().contains("sticker_id") }
        val sent = editor.sent()
        // The failure message is the whole sent script, so a mismatch shows what was actually
        // sent.
        assertTrue(sent, sent.contains("AppBridge.design.call('element', 'add', {type: \"sticker\""))
        assertTrue(sent, sent.contains("\"sticker_id\":\"st-7\""))
    }
}
