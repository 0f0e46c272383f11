/*
 * Opens the editor from the launcher through My projects, against a LocalBackend started once for
 * the class, with a real sign-in and a teardown. It then checks two things: that the toolbar's add
 * button places a PopoverRelativeView in the editor's view, and how download events from the page
 * drive the editor's export queue and its notification. The download test seeds two PDF exports
 * and a notification builder, and then plays a progress event followed by a failure event through
 * the bridge.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.BottomTab
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.network.Format
import com.dorderio.app.network.NotificationService
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.widget.PopoverRelativeView
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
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

/**
 * The design editor's toolbar add button and the page's download notices, in the editor opened
 * from My projects with the backend replacement running.
 */
@RunWith(RobolectricTestRunner::class)
class EditorToolbarDownloadsTest {
    companion object {
        /**
         * Shared by all tests in the class; baseUrl stays unset until startBackend runs.
         */
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            baseUrl = backend.start(0)
            // This user's credentials must match those that signIn posts.
            backend.addUser("ann@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Set only when a test reaches the editor, and read by close for teardown.
     */
    private var editorController: org.robolectric.android.controller.ActivityController<DesignEditorActivity>? = null

    @Before
    fun signIn() {
        // Every app URL points at the backend, so nothing leaves the test process.
        defaultPrefs.edit().putString("api_base_url", baseUrl).putString("api_web_url", baseUrl + "web/")
            .putString("api_storage_url", baseUrl).putString("api_marketplace_url", baseUrl + "marketplace/").commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        // A real, blocking login. A missing body or a non-JSON answer fails the test before it
        // starts.
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        Utils.saveLogin(context, answer, "secret", false, false, null, null)
    }

    @After
    fun close() {
        // Nothing happens if the test never opened an editor.
        editorController?.pause()?.stop()?.destroy()
    }

    private fun idleUntil(done: () -> Boolean) {
        // At most 600 rounds, each idling the main looper and sleeping 25 ms, gives about 15
        // seconds. A timeout returns silently, leaving the failure to the caller.
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Skips fragments that are not added and searches the child fragments of the rest, depth
     * first.
     */
    private fun findList(fragment: Fragment): UserProjects? =
        if (fragment is UserProjects) fragment
        else if (!fragment.isAdded) null
        else fragment.childFragmentManager.fragments.firstNotNullOfOrNull { findList(it) }

    private fun openFirstProject(): DesignEditorActivity {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val landing = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
        main.bottomTabs.getTabAt(main.tabs.indexOf(BottomTab.PROJECTS))!!.select()
        var list: UserProjects? = null
        // Stops once the first project row, just after the header rows, has a view holder.
        idleUntil { list = findList(main.contentFragment!!); list?.let { it.recyclerView.findViewHolderForAdapterPosition(it.headerCount()) } != null }
        list!!.recyclerView.findViewHolderForAdapterPosition(list!!.headerCount())!!.itemView.performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        // The controller is stored before get so that close can tear the editor down even if a
        // later step fails.
        editorController = Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val editor = editorController!!.get()
        // Plays the page's load report for book 201, since the web view runs no script.
        editor.page().onEvent("editorLoaded", """{"book_id": "201"}""", null, null)
        idleUntil { editor.project?.pages?.isNotEmpty() == true && editor.isEditorReady }
        return editor
    }

    private fun DesignEditorActivity.page() = shadowOf(webView).getJavascriptInterface("Android") as EditorJsBridge

    @Test
    fun theToolbarAddButtonOpensTheAddPopoverOverThePage() {
        val editor = openFirstProject()
        // The click is followed by an idle so that the popover is added before the view tree is
        // searched.
        editor.findViewById<android.view.View>(R.id.ivEditorAddP).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val editorView = editor.findViewById<ViewGroup>(R.id.rlEditorView)
        assertTrue((0 until editorView.childCount).any { editorView.getChildAt(it) is PopoverRelativeView })
    }

    @Test
    fun aDownloadThatThePageReportsShowsItsProgressThenItsFailureAndTheNextStarts() {
        val editor = openFirstProject()
        val failing = DesignEditorActivity.PendingExport(Format.PDF, "first", null)
        // The first export queued is the one the page's events refer to; the second waits behind
        // it.
        editor.pendingEvents.add(failing)
        editor.pendingEvents.add(DesignEditorActivity.PendingExport(Format.PDF, "second", null))
        // The builder the editor updates for download notices, starting with the text "first.pdf".
        editor.downloadNotification = NotificationCompat.Builder(editor, "2.info").setContentText("first.pdf")
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The notification is looked up by the id NotificationService derives from the first
        // export's string form. If the editor posted under another id, getNotification would find
        // nothing.
        val id = NotificationService.notificationId(failing.toString())

        // A progress of 0.42 is expected to show as 42 in EXTRA_PROGRESS, that is, scaled by 100.
        editor.page().onEvent("editor.download.progress", """{"progress": 0.42}""", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(42, notifications.getNotification(id).extras.getInt(NotificationCompat.EXTRA_PROGRESS))

        editor.page().onEvent("editor.download.failed", """{"error": "timeout"}""", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        val text = notifications.getNotification(id).extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString()
        // The failure text names the project's title with ".pdf", not the export's own name,
        // "first".
        assertTrue(text, text.contains("${editor.project!!.title}.pdf"))
        // The failed request left the queue and the next one was asked of the page.
        assertTrue(editor.pendingEvents.isEmpty())
        // After the failure, the second export is the one sent to the page.
        assertTrue(shadowOf(editor.webView).lastEvaluatedJavascript.orEmpty().contains("second"))
    }
}
