/*
 * Tests the design editor on a class-wide LocalBackend, which is started once with one user and
 * stopped after the last test. Before each test the API and web URLs point at the backend and its
 * login answer is stored. Each test starts the launcher, selects the PROJECTS tab, taps the first
 * project row and builds the editor from the intent that main recorded. It then checks the loaded
 * URL, plays page events through the editor's JavaScript bridge, or feeds a load error to the web
 * view client.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.ApiUrls
import com.dorderio.app.BottomTab
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.utilities.defaultPrefs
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
import org.robolectric.shadows.ShadowToast

/**
 * The design editor, opened from My projects as a user would, with the backend replacement
 * running. The web view runs no script: the tests play the page's part through the bridge that
 * the editor hands the web view, and read what the editor sends to the page.
 */
@RunWith(RobolectricTestRunner::class)
class DesignEditorTest {
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            baseUrl = backend.start(0)
            backend.addUser("ann@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private lateinit var token: String

    @Before
    fun signIn() {
        // The web URL is the backend's web/ path, so the page the editor loads is one that the
        // backend serves.
        defaultPrefs.edit().putString("api_base_url", baseUrl).putString("api_web_url", baseUrl + "web/").commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        // The token is kept so that pages stored in the backend can be read back with a Bearer
        // header.
        token = answer.getString("auth_token")
        Utils.saveLogin(context, answer, "secret", false, false, null, null)
    }

    private fun idleUntil(done: () -> Boolean) {
        // 200 rounds of 25 ms, about 5 s; on timeout the loop returns quietly and the caller's
        // assertions report it.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Searches child fragment managers depth first; a fragment that is not added ends its branch
     * with null.
     */
    private fun findList(fragment: Fragment): UserProjects? =
        if (fragment is UserProjects) fragment
        else if (!fragment.isAdded) null
        else fragment.childFragmentManager.fragments.firstNotNullOfOrNull { findList(it) }

    /** Starts the launcher, opens My projects and taps its first project; returns the editor that opens. */
    private fun openFirstProject(): DesignEditorActivity {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val landing = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
        // The tab is found by its position in main.tabs, so this works whatever the tab order is.
        main.bottomTabs.getTabAt(main.tabs.indexOf(BottomTab.PROJECTS))!!.select()
        var list: UserProjects? = null
        // headerCount() is the adapter position of the first project row, so the wait ends once
        // that row has a view holder to tap.
        idleUntil { list = findList(main.contentFragment!!); list?.let { it.recyclerView.findViewHolderForAdapterPosition(it.headerCount()) } != null }
        list!!.recyclerView.findViewHolderForAdapterPosition(list!!.headerCount())!!.itemView.performClick()
        // peek leaves the intent in place for nextStartedActivity to take below.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val started = shadowOf(main).nextStartedActivity
        assertEquals(DesignEditorActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(DesignEditorActivity::class.java, started).setup().get()
    }

    /** The bridge that the editor gave its web view, as the page sees it. */
    private fun DesignEditorActivity.page() = shadowOf(webView).getJavascriptInterface("Android") as EditorJsBridge

    /**
     * Sends the token as a Bearer header and returns the open response; the caller reads its code
     * and body.
     */
    private fun get(path: String) = OkHttpClient().newCall(
        Request.Builder().url(baseUrl + path).header("Authorization", "Bearer $token").build()
    ).execute()

    @Test
    fun openingAProjectFromMyProjectsLoadsTheEditorPageForIt() {
        val editor = openFirstProject()
        val url = shadowOf(editor.webView).lastLoadedUrl
        // The editor must load web/editor/ for the first listed project, whose id is 201 here,
        // with p=1 and clean=true in the query.
        assertEquals("${ApiUrls.webUrl}editor/?id=201&p=1&clean=true", url)
        val page = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
        assertEquals(200, page.code)
        // Fetching that URL shows that the backend serves a page for design 201.
        assertTrue(page.body!!.string().contains("Design 201"))
    }

    @Test
    fun aPageSavedEventStoresThePageThroughTheBackend() {
        val editor = openFirstProject()
        // Plays the page reporting that it loaded book 201; the editor then fills in the project's
        // pages, which the next line waits for.
        editor.page().onEvent("editorLoaded", """{"book_id": "201"}""", null, null)
        idleUntil { editor.project?.pages?.isNotEmpty() == true }
        editor.page().onEvent("editor.page.saved", null, null, null)
        var stored: JSONObject? = null
        idleUntil {
            // Any answer other than 200 means the page is not stored yet; only a 200 body is
            // parsed.
            stored = get("business/projects/201/pages/301").takeIf { it.code == 200 }?.let { JSONObject(it.body!!.string()) }
            stored != null
        }
        // Saving must store page 301 under project 201.
        assertEquals(301L, stored!!.getLong("id"))
    }

    @Test
    fun aSelectedElementShowsItsActionsAndAnActionSendsItsCommand() {
        val editor = openFirstProject()
        // Plays the page selecting one image element, whose id is img7.
        editor.page().onEvent("editor.select", null, """[{"id": "img7", "type": "image"}]""", null)
        shadowOf(Looper.getMainLooper()).idle()
        val bar = editor.findViewById<LinearLayout>(R.id.llElementActions)
        assertEquals(View.VISIBLE, bar.visibility)
        // Action views are tagged with their ElementActionType; single requires exactly one Delete
        // action in the bar.
        val delete = (0 until bar.childCount).map { bar.getChildAt(it) }.single { it.tag == ElementActionType.Delete }
        delete.performClick()
        val sent = shadowOf(editor.webView).lastEvaluatedJavascript
        // The click must go to the page as evaluated script naming both the delete action and the
        // element img7.
        assertTrue(sent, sent.contains("\"delete\"") && sent.contains("\"img7\""))
    }

    @Test
    fun aFailedLoadShowsTheProgramsError() {
        val editor = openFirstProject()
        val webView = editor.webView!!
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", shadowOf(webView).lastLoadedUrl)
        assertTrue(ShadowToast.showedToast(context.getString(R.string.editor_could_not_be_loaded)))
    }
}
