/*
 * Tests the design editor's print order, print checks, page order, loading preview and add popover
 * under Robolectric. Unlike the other editor tests, each test starts its own LocalBackend in
 * signIn and stops it afterwards, and it keeps the login token so it can change or read the
 * backend directly. startEditor chains the launcher, MainActivity and the editor, and records
 * every controller it builds in controllers so destroyActivities can tear them down.
 * openFirstProject adds the page's load event on top. printFromToolbar must come after
 * makeDesignPrintable and openFirstProject, because it waits for the loaded project to be
 * printable.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.BottomTab
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.fragments.editor.PullOutPageOrder
import com.dorderio.app.fragments.editor.PullOutPrintBleed
import com.dorderio.app.fragments.editor.PullOutPrintImages
import com.dorderio.app.fragments.editor.PullOutTextPicker
import com.dorderio.app.widget.PopoverRelativeView
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.getProject
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The design editor's panels, opened from My projects with the backend replacement running: the
 * print order and its checks, and the page order. The tests play the page's part through the
 * editor's bridge, as DesignEditorTest does.
 */
@RunWith(RobolectricTestRunner::class)
class EditorPanelsTest {
    /** The backend replacement, fresh for each test: a page that one test duplicates, the next doesn't see. */
    private val backend = LocalBackend()
    /**
     * The URL is set in signIn, because each test starts its own backend.
     */
    private lateinit var baseUrl: String

    @org.junit.After
    fun stopBackend() = backend.stop()

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The bearer token from the login answer lets tests write and read designs straight through
     * the backend's API.
     */
    private lateinit var token: String

    @Before
    fun signIn() {
        // The backend is started and seeded before the login, so each test begins from the same
        // two-page design 201.
        baseUrl = backend.start(0)
        backend.addUser("ann@example.com", "secret")
        // Only the base and web URLs are pointed at the backend here.
        defaultPrefs.edit().putString("api_base_url", baseUrl).putString("api_web_url", baseUrl + "web/").commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        // The token is read before saveLogin, which stores the same answer for the app.
        token = answer.getString("auth_token")
        Utils.saveLogin(context, answer, "secret", false, false, null, null)
    }

    /** Runs the main thread's tasks, its frames too (the toolbar's menu is built on a frame), until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // Each of up to 200 rounds advances the looper's clock by 20 ms, so delayed tasks and
        // frame callbacks run. It then checks done and sleeps 25 ms for network threads. On
        // timeout it returns without failing.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * This searches nested child fragments depth-first for a UserProjects, skipping unattached
     * ones whose childFragmentManager would throw.
     */
    private fun findList(fragment: Fragment): UserProjects? =
        if (fragment is UserProjects) fragment
        else if (!fragment.isAdded) null
        else fragment.childFragmentManager.fragments.firstNotNullOfOrNull { findList(it) }

    /** Starts the launcher, opens My projects and taps its first project; returns the editor that opens, its page loaded. */
    private fun openFirstProject(): DesignEditorActivity = startEditor().also { editor ->
        editor.page().onEvent("editorLoaded", """{"book_id": "201"}""", null, null)
        // The seed's design has exactly two pages, 301 and 302, and the tests below rely on both
        // having loaded.
        idleUntil { editor.project?.pages?.size == 2 }
    }

    /**
     * Unlike openFirstProject, this does not send editorLoaded, so the preview test can observe
     * the editor before its page reports in.
     */
    private fun startEditor(): DesignEditorActivity {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val landing = started(Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup())
        val main = started(Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).setup())
        main.bottomTabs.getTabAt(main.tabs.indexOf(BottomTab.PROJECTS))!!.select()
        var list: UserProjects? = null
        // The first project's row follows the folders' row, when the list shows one.
        idleUntil { list = findList(main.contentFragment!!); list?.let { it.recyclerView?.findViewHolderForAdapterPosition(it.headerCount()) } != null }
        list!!.recyclerView.findViewHolderForAdapterPosition(list!!.headerCount())!!.itemView.performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        // This fails early if the tap started anything other than the editor.
        assertEquals(DesignEditorActivity::class.java.name, shadowOf(main).peekNextStartedActivity()?.component?.className)
        return started(Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(main).nextStartedActivity).setup())
    }

    /** The activities that a test started; each is destroyed after it, so that none hears the next test's events. */
    private val controllers = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /**
     * Controllers are appended in start order, so teardown can reverse them.
     */
    private fun <A : Activity> started(controller: org.robolectric.android.controller.ActivityController<A>): A =
        controller.also { controllers += it }.get()

    @org.junit.After
    fun destroyActivities() = controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    private fun DesignEditorActivity.page() = shadowOf(webView).getJavascriptInterface("Android") as EditorJsBridge

    /**
     * Unlike the other editor tests, the script is returned unchanged, without unescaping slashes.
     */
    private fun DesignEditorActivity.sent() = shadowOf(webView).lastEvaluatedJavascript

    /** The design 201 of the seed, made printable by the backend. */
    private fun makeDesignPrintable() {
        // The design is rewritten as printable, keeping its two 1080 by 1080 pixel pages 301 and
        // 302.
        val design = """{"id": "201", "design_id": "201", "project_id": "201", "title": "Summer menu", "is_printable": true, "pages": [
            {"id": 301, "design_id": "201", "width": 1080, "height": 1080, "unit": "px"},
            {"id": 302, "design_id": "201", "width": 1080, "height": 1080, "unit": "px"}]}"""
        // This is a PUT with the bearer token, and the response is closed unread to release the
        // connection.
        OkHttpClient().newCall(Request.Builder().url(baseUrl + "brand/designs/201").header("Authorization", "Bearer $token")
            .put(design.toRequestBody("application/json".toMediaType())).build()).execute().close()
    }

    /** Prints from the editor's toolbar menu: the page is saved, then the print order opens; returns what started it. */
    private fun printFromToolbar(editor: DesignEditorActivity): org.robolectric.shadows.ShadowActivity.IntentForResult {
        // The print item depends on the project's isPrintable, so the test waits until the loaded
        // project shows it.
        idleUntil { editor.project?.isPrintable == true }
        // The options menu is built by calling the activity's menu callbacks directly, as the
        // framework would.
        val menu = org.robolectric.fakes.RoboMenu(editor)
        editor.onCreateOptionsMenu(menu)
        editor.onPrepareOptionsMenu(menu)
        // The menu items are looked up by string resource ids, which the editor uses as their item
        // ids.
        val print = menu.findItem(R.string.editor_print) as org.robolectric.fakes.RoboMenuItem
        assertTrue("the toolbar offers printing for a printable design", print.isVisible)
        print.click()
        // The print action must first send a save. Only the saved event below makes the editor
        // start the order screen.
        assertTrue(editor.sent(), editor.sent().contains("\"save\""))
        editor.page().onEvent("editor.page.saved", null, null, null)
        idleUntil { shadowOf(editor).peekNextStartedActivityForResult() != null }
        return shadowOf(editor).nextStartedActivityForResult
    }

    @Test
    fun printingFromTheEditorSavesThePageAndOpensThePrintOrderForTheDesignsPages() {
        makeDesignPrintable()
        val started = printFromToolbar(openFirstProject())
        assertEquals(OrderPrintActivity::class.java.name, started.intent.component!!.className)
        // The order screen must be started for a result with request code 9002, which is what its
        // result will come back under.
        assertEquals(9002, started.requestCode)
        // The pages to print are passed as indices, 0 and 1 for the two pages.
        assertEquals(listOf(0, 1), started.intent.getIntArrayExtra("argPrintPages")!!.toList())
        // The order screen reads the project that it prints from the extra.
        assertEquals(listOf(301L, 302L), started.intent.extras.getProject()!!.pages.map { it.id })
    }

    @Test
    fun theOrderHandedBackOpensThePrintChecksWhichShowThePagesImageQuality() {
        makeDesignPrintable()
        val editor = openFirstProject()
        val started = printFromToolbar(editor)
        // This builds the result the order screen hands back: an order whose design lists page ids
        // 301 and 302, together with the page indices.
        val order = Intent().putExtra("argPrintOrder", """{"id": "5001", "design": {"page_ids": [301, 302]}}""")
            .putExtra("argPrintPages", intArrayOf(0, 1))
        // receiveResult matches the intent that was started, so the editor's result handling runs
        // with that start's request code.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, order)
        // The editor reacts by opening printing in the page for the ordered page ids.
        assertTrue(editor.sent(), editor.sent().contains("'printing', 'open'") && editor.sent().contains("[301,302]"))

        // The page opened printing with its bleed, saves, and the checks open with the images' check.
        editor.page().onEvent("editor.printing.opened", """{"bleed": {"present": true, "left": 0.3, "units": "cm"}}""", null, null)
        idleUntil { editor.sent().contains("\"save\"") }
        assertEquals(0.3, editor.margins!!.left, 0.0)
        editor.page().onEvent("editor.page.saved", null, null, null)
        var checks: PullOutPrintImages? = null
        // The wait ends once the images check fragment has a view and the check_images command has
        // been sent. The fragment is kept for the steps below.
        idleUntil { checks = editor.supportFragmentManager.findFragmentById(R.id.flPullOut) as? PullOutPrintImages; checks?.view != null && editor.sent().contains("check_images") }
        assertTrue(editor.sent(), editor.sent().contains("'check_images'") && editor.sent().contains("[301,302]"))

        // One image, img7, is reported acceptable, passed as the event's third argument.
        editor.page().onEvent("editor.printing.imagesQualityChecked", null, """[{"id": "img7", "isAcceptable": true}]""", null)
        // imageQualityPassed stays null until a check result arrives.
        idleUntil { checks!!.imageQualityPassed != null }
        assertEquals(true, checks!!.imageQualityPassed)
        assertEquals(
            context.getString(R.string.your_images_are_high_quality_and_will_look_clear_and_sharp_when_printed),
            checks!!.requireView().findViewById<android.widget.TextView>(R.id.tvMessage).text.toString()
        )

        // Good images go on to the bleed, which the page shows.
        checks!!.requireView().findViewById<android.view.View>(R.id.bContinue).performClick()
        // Continuing swaps the pull-out for the bleed fragment, which sends check_bleed for the
        // same pages.
        idleUntil { editor.supportFragmentManager.findFragmentById(R.id.flPullOut) is PullOutPrintBleed && editor.sent().contains("check_bleed") }
        assertTrue(editor.sent(), editor.sent().contains("'check_bleed'") && editor.sent().contains("[301,302]"))
    }

    @Test
    fun thePagesButtonOpensThePageOrderOfTheEditorsProject() {
        val editor = openFirstProject()
        // The listener is invoked directly with a null view, and the editor first saves before
        // showing the page order.
        PagesButtonClickListener(editor).onClick(null)
        editor.page().onEvent("editor.page.saved", null, null, null)
        var pages: PullOutPageOrder? = null
        idleUntil { pages = editor.supportFragmentManager.findFragmentById(R.id.flPullOut) as? PullOutPageOrder; pages?.view != null }
        // The page order fragment shows the editor's project, seed pages 301 and 302.
        assertEquals(listOf(301L, 302L), pages!!.project.pages.map { it.id })

        // The page shown is duplicated through the backend, and the copy follows it.
        idleUntil { pages!!.duplicateButton.isEnabled && pages!!.progress?.visibility != android.view.View.VISIBLE }
        pages!!.duplicateButton.performClick()
        idleUntil { pages!!.project.pages.size == 3 }
        // The backend gives the copy id 303. Because each test has a fresh backend, the count is
        // exactly three.
        assertEquals(listOf(301L, 303L, 302L), pages!!.project.pages.map { it.id })
        // The stored design is read back through the API to show the duplicate reached the
        // backend, not only the fragment's model.
        val stored = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "brand/designs/201")
            .header("Authorization", "Bearer $token").build()).execute().body!!.string())
        assertEquals(3, stored.getJSONArray("pages").length())
    }

    @Test
    fun theEditorShowsThePagesPreviewUntilItsPageHasLoaded() {
        // The editor is opened without the load event, so the loading preview should still be
        // showing.
        val editor = startEditor()
        val preview = editor.findViewById<android.view.View>(R.id.rlLoadingScreen)
        idleUntil { preview.visibility == android.view.View.VISIBLE }
        // On failure the message reports the editor's extras, project id, page count and
        // readiness.
        assertEquals("opened ${editor.intent.extras?.keySet()} project ${editor.project?.id} pages ${editor.project?.pages?.size} ready ${editor.isEditorReady}",
            android.view.View.VISIBLE, preview.visibility)
        editor.page().onEvent("editorLoaded", """{"book_id": "201"}""", null, null)
        // Once the page reports loaded, the preview must be hidden.
        idleUntil { preview.visibility == android.view.View.GONE }
        assertEquals(android.view.View.GONE, preview.visibility)
    }

    @Test
    fun theToolbarsAddOpensThePopoverWhoseTextItemOpensTheTextPicker() {
        val editor = openFirstProject()
        // The add item is clicked through the menu by its string resource id.
        shadowOf(editor).clickMenuItem(R.string.editor_add)
        val host = editor.findViewById<android.view.ViewGroup>(R.id.rlEditorView)
        // single fails unless exactly one popover is attached to the editor view.
        val popover = (0 until host.childCount).map { host.getChildAt(it) }.filterIsInstance<PopoverRelativeView>().single()
        // The items sit in the top half of the popover's first page, found by its tag.
        val top = popover.findViewWithTag<android.view.ViewGroup>("popoverPage0").findViewById<android.view.ViewGroup>(R.id.llTopHalf)
        assertEquals(listOf(R.id.llAddText, R.id.llAddPhotos, R.id.llAddElements), (0 until top.childCount).map { top.getChildAt(it).id })

        top.findViewById<android.view.View>(R.id.llAddText).performClick()
        // Choosing an item opens the text picker and detaches the popover from its parent.
        idleUntil { editor.supportFragmentManager.findFragmentById(R.id.flPullOut) is PullOutTextPicker && popover.parent == null }
        assertTrue(editor.supportFragmentManager.findFragmentById(R.id.flPullOut) is PullOutTextPicker)
        assertEquals(null, popover.parent)
    }
}
