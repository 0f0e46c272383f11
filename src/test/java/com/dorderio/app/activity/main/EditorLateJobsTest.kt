/*
 * Runs the design editor end to end under Robolectric against one LocalBackend that is shared by
 * the whole class. Before each test, signIn points the app's API URLs at that backend and stores a
 * real login. Every test then calls openFirstProject, which chains the launcher, MainActivity and
 * DesignEditorActivity by taking each activity's next started intent, and fakes the page's load
 * event through the bridge. From there a test drives the editor and checks the JavaScript it
 * evaluated, the fragment or activity it opened, or the dialog it showed. idleUntil pumps the main
 * looper between steps, and close tears down the editor that openFirstProject left in
 * editorController.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.BottomTab
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.Templates
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.fragments.editor.PullOutTextPicker
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.KEY_USER_JSON
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.storedAccount
import com.dorderio.app.utilities.userPrefs
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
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

/**
 * Jobs of the design editor opened from My projects with the backend replacement running: the
 * editor's first show, the add popover's text, a picked video's proceed step.
 */
@RunWith(RobolectricTestRunner::class)
class EditorLateJobsTest {
    /**
     * One backend instance and one base URL serve every test in the class, so anything a test
     * changes in the backend is still there for the tests that run after it.
     */
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            // Port 0 is passed, and the URL actually used is the one start returns; every
            // preference and request below is built from it.
            baseUrl = backend.start(0)
            // This is the only account. signIn logs in with these same credentials before each
            // test.
            backend.addUser("ann@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /**
     * This is a getter rather than a stored value, so it always reads the application that
     * Robolectric has set up for the current test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The field is null until openFirstProject builds an editor, so close has nothing to tear down
     * in a test that never opened one.
     */
    private var editorController: org.robolectric.android.controller.ActivityController<DesignEditorActivity>? = null

    @Before
    fun signIn() {
        // Every API URL the app reads from defaultPrefs is pointed at the local backend before any
        // activity starts. commit writes synchronously, so the values are in place before the
        // login request below.
        defaultPrefs.edit().putString("api_base_url", baseUrl).putString("api_web_url", baseUrl + "web/")
            .putString("api_storage_url", baseUrl).putString("api_marketplace_url", baseUrl + "marketplace/").commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        // This is a real, blocking HTTP login against the backend. The !! on body makes the test
        // fail right here if the answer has no body.
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        // The login answer and password are stored, so the launcher finds a signed-in account.
        // openFirstProject expects the launcher's next started intent to be for MainActivity.
        Utils.saveLogin(context, answer, "secret", false, false, null, null)
    }

    @After
    fun close() {
        // The editor's lifecycle is unwound in order: pause, stop, destroy. This way it stops
        // handling events after its test ends.
        editorController?.pause()?.stop()?.destroy()
    }

    /**
     * The loop runs up to 600 rounds. Each round runs the main looper's queued tasks, checks done,
     * then sleeps 25 ms so background network threads can progress, about 15 s of sleep in all. If
     * done never becomes true it returns silently, and the assertion or !! that follows fails
     * instead.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * This is a depth-first search through nested child fragments that returns the first
     * UserProjects found. Fragments that are not added are skipped because reading
     * childFragmentManager on an unattached fragment throws.
     */
    private fun findList(fragment: Fragment): UserProjects? =
        if (fragment is UserProjects) fragment
        else if (!fragment.isAdded) null
        else fragment.childFragmentManager.fragments.firstNotNullOfOrNull { findList(it) }

    private fun openFirstProject(): DesignEditorActivity {
        // The launcher activity's class is loaded reflectively from the launch intent's component,
        // so the test follows whatever activity the manifest launches.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val landing = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        // setup runs create, start and resume. The landing activity's next started intent is
        // expected to target MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
        // indexOf returns -1 if PROJECTS is not among main.tabs, in which case getTabAt gives null
        // and the !! fails.
        main.bottomTabs.getTabAt(main.tabs.indexOf(BottomTab.PROJECTS))!!.select()
        var list: UserProjects? = null
        // The condition waits until a UserProjects fragment exists and the row at headerCount, the
        // first project after any header rows, has been laid out. list is assigned inside the
        // lambda so the click below can reuse it.
        idleUntil { list = findList(main.contentFragment!!); list?.let { it.recyclerView.findViewHolderForAdapterPosition(it.headerCount()) } != null }
        list!!.recyclerView.findViewHolderForAdapterPosition(list!!.headerCount())!!.itemView.performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        // The controller is kept so that close can destroy this editor after the test.
        editorController = Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val editor = editorController!!.get()
        // The test plays the page here: it calls the object the web view exposes to JavaScript as
        // "Android", just as the page's script would, reporting that book 201 loaded.
        editor.page().onEvent("editorLoaded", """{"book_id": "201"}""", null, null)
        // The wait lasts until the project has pages and the editor has marked itself ready. The
        // tests' commands assume both.
        idleUntil { editor.project?.pages?.isNotEmpty() == true && editor.isEditorReady }
        return editor
    }

    private fun DesignEditorActivity.page() = shadowOf(webView).getJavascriptInterface("Android") as EditorJsBridge

    private fun DesignEditorActivity.sent(): String = shadowOf(webView).lastEvaluatedJavascript.orEmpty().replace("\\/", "/")

    @Test
    fun theEditorsFirstShowFetchesTheStockFontsForItsFontPicker() {
        // Fonts.families is global state that outlives a single test. It is cleared here so that
        // the non-empty check below can only pass through a fetch triggered by this editor.
        Fonts.families.clear()
        openFirstProject()
        idleUntil { Fonts.families.isNotEmpty() }
        assertTrue(Fonts.families.map { it.familyName }.toString(), Fonts.families.any { it.familyName == "Lato" })
    }

    @Test
    fun addTextInTheAddPopoverLoadsTheCompanyThenOpensTheTextPicker() {
        val editor = openFirstProject()
        // The add button opens a popover. One idle pass lets it attach before its item is looked
        // up.
        editor.findViewById<View>(R.id.ivEditorAddP).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        editor.findViewById<ViewGroup>(R.id.rlEditorView).findViewById<View>(R.id.llAddText).performClick()
        // idleUntil never fails on its own, so the wait is followed by a separate assertion of the
        // same condition.
        idleUntil { editor.supportFragmentManager.findFragmentById(R.id.flPullOut) is PullOutTextPicker }
        assertTrue(editor.supportFragmentManager.findFragmentById(R.id.flPullOut) is PullOutTextPicker)
    }

    @Test
    fun aYouTubeVideoPickedForTheEditorGoesOnThePageAsAVideo() {
        val editor = openFirstProject()
        val video = Media(Media.typeYouTubeVideo).apply {
            url = "https://www.youtube.com/watch?v=abc123"
            thumbUrl = "https://img.youtube.com/vi/abc123/0.jpg"
        }
        // This delivers the pick as if the named picker had sent it. The EDITOR_VIDEO flow routes
        // it to the editor.
        CommandEvent("cmdMediaSelected", "YouTubePicker", media = video, mediaPickingFlow = MediaPickingFlow.EDITOR_VIDEO).send()
        // The editor places media by evaluating an element-add command in the web view. The test
        // waits for that command to be the last script evaluated.
        idleUntil { editor.sent().contains("'element', 'add'") }
        val sent = editor.sent()
        // The command must add a video element carrying the video's id and a youtube flag.
        assertTrue(sent, sent.contains("{type: \"video\"") && sent.contains("abc123") && sent.contains("\"youtube\":true"))
    }

    @Test
    fun leavingAfterAnEditAsksAboutTheScheduledPostThatShowsThePageBeforeIt() {
        val editor = openFirstProject()
        // The stored account JSON gets a features object with function_scheduler on, written back
        // under KEY_USER_JSON. Any features the account already had are replaced.
        userPrefs.edit().putString(KEY_USER_JSON, storedAccount!!.put("features", JSONObject().put("function_scheduler", true)).toString()).commit()
        // The editor is marked dirty so the exit goes through a save. The saved event below stands
        // in for the page's answer to that save.
        editor.isDirty = true
        editor.performSave(DesignEditorActivity.ActionOnSave.EXIT)
        editor.page().onEvent("editor.page.saved", null, null, null)
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Each round drains every activity started for a result, stopping when generateSequence
        // gets null. It keeps the first one aimed at ProjectScheduleComparisonActivity, and any
        // other intents are discarded.
        idleUntil {
            generateSequence { shadowOf(editor).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == ProjectScheduleComparisonActivity::class.java.name }?.let { started = it }
            started != null
        }
        val comparison = started!!
        assertEquals(9105, comparison.requestCode)
        assertTrue(comparison.intent.getStringExtra("item")!!.contains("403"))
        // The editor must still be open while the comparison screen asks its question.
        assertFalse(editor.isFinishing)
    }

    @Test
    fun resizeOpensTheTemplatesOfTheFormatNearestToThePage() {
        val editor = openFirstProject()
        // Resize first saves the page, and the resize only carries on once the saved event
        // arrives.
        editor.performSave(DesignEditorActivity.ActionOnSave.RESIZE)
        editor.page().onEvent("editor.page.saved", null, null, null)
        idleUntil { editor.supportFragmentManager.findFragmentById(R.id.flPullOut) is Templates }
        val picker = editor.supportFragmentManager.findFragmentById(R.id.flPullOut) as Templates
        // The Templates fragment is opened for the editor flow, and its format argument is a JSON
        // string holding the quoted name of the format nearest to the page.
        assertEquals(PickTemplateFlow.EDITOR, picker.requireArguments().getSerializable("argPickTemplateFlowType"))
        assertTrue(picker.requireArguments().getString("argLayoutFormat")!!.contains("\"instagram-post\""))
    }

    @Test
    fun exportToASizeThatThePageLacksOffersToResizeItAndResizes() {
        val editor = openFirstProject()
        editor.performSave(DesignEditorActivity.ActionOnSave.EXPORT)
        editor.page().onEvent("editor.page.saved", null, null, null)
        // The wait lasts until the latest dialog holds the bSendTo button, which marks the export
        // sheet.
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.bSendTo) != null }
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // The group of size choices is taken as the first child of the send button's parent, so
        // this line depends on that layout order.
        val group = sheet.findViewById<View>(R.id.bSendTo).let { (it.parent as ViewGroup).getChildAt(0) as ViewGroup }
        (0 until group.childCount).map { group.getChildAt(it) as android.widget.RadioButton }.first { it.text == "Instagram story" }.performClick()
        sheet.findViewById<View>(R.id.bSendTo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Sending to a size the page lacks shows an AlertDialog. Its neutral button is the one
        // that accepts resizing.
        val ask = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        ask.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sent = editor.sent()
        // Two results must both hold: the last command sent is a resize to a height of 1920, and
        // the editor's own model of page 0 now has that height.
        assertTrue(sent, sent.contains("\"resize\"") && sent.contains("\"height\":1920"))
        assertEquals(1920.0, editor.project!!.pages[0].height, 0.0)
        assertFalse(sheet.isShowing)
    }
}
