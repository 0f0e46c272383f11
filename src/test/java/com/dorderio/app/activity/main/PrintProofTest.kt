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
import com.dorderio.app.fragments.editor.PullOutPrintBleed
import com.dorderio.app.fragments.editor.PullOutPrintImages
import com.dorderio.app.fragments.editor.PullOutPrintProof
import com.dorderio.app.utilities.defaultPrefs
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The print's last check, the order's PDF proof: reached from the editor's print through the
 * images' and the bleed's checks, with the backend replacement making the proof. The tests play
 * the page's part through the editor's bridge, as EditorPanelsTest does.
 */
@RunWith(RobolectricTestRunner::class)
class PrintProofTest {
    private val backend = LocalBackend()
    private lateinit var baseUrl: String
    private lateinit var token: String
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** The activities that a test started; each is destroyed after it, so that none hears the next test's events. */
    private val controllers = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @Before
    fun signIn() {
        // FileProvider keeps each authority's folders from the first test that used it, while each
        // Robolectric test has folders of its own: the proof's folder is read anew, as in a fresh process.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        baseUrl = backend.start(0)
        backend.addUser("ann@example.com", "secret")
        defaultPrefs.edit().putString("api_base_url", baseUrl).putString("api_web_url", baseUrl + "web/").commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        token = answer.getString("auth_token")
        Utils.saveLogin(context, answer, "secret", false, false, null, null)
    }

    @After
    fun tearDown() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        runCatching { backend.stop() }
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(25)
        }
    }

    private fun <A : Activity> started(controller: org.robolectric.android.controller.ActivityController<A>): A =
        controller.also { controllers += it }.get()

    private fun findList(fragment: Fragment): UserProjects? =
        if (fragment is UserProjects) fragment
        else if (!fragment.isAdded) null
        else fragment.childFragmentManager.fragments.firstNotNullOfOrNull { findList(it) }

    private fun DesignEditorActivity.page() = shadowOf(webView).getJavascriptInterface("Android") as EditorJsBridge

    private fun DesignEditorActivity.sent() = shadowOf(webView).lastEvaluatedJavascript

    private fun DesignEditorActivity.pullOut() = supportFragmentManager.findFragmentById(R.id.flPullOut)

    /**
     * From the launcher, My projects' first design (made printable) opens in the editor, prints from
     * the toolbar with the order [order], and goes through the images' and the bleed's checks to the
     * proof's; returns the editor and the proof step.
     */
    private fun reachProofStep(order: String, beforeProof: () -> Unit = {}): Pair<DesignEditorActivity, PullOutPrintProof> {
        val design = """{"id": "201", "design_id": "201", "project_id": "201", "title": "Summer menu", "is_printable": true, "pages": [
            {"id": 301, "design_id": "201", "width": 210, "height": 297, "unit": "mm"},
            {"id": 302, "design_id": "201", "width": 210, "height": 297, "unit": "mm"}]}"""
        OkHttpClient().newCall(Request.Builder().url(baseUrl + "brand/designs/201").header("Authorization", "Bearer $token")
            .put(design.toRequestBody("application/json".toMediaType())).build()).execute().close()

        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val landing = started(Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup())
        val main = started(Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).setup())
        main.bottomTabs.getTabAt(main.tabs.indexOf(BottomTab.PROJECTS))!!.select()
        var list: UserProjects? = null
        idleUntil { list = findList(main.contentFragment!!); list?.let { it.recyclerView?.findViewHolderForAdapterPosition(it.headerCount()) } != null }
        list!!.recyclerView.findViewHolderForAdapterPosition(list!!.headerCount())!!.itemView.performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val editor = started(Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(main).nextStartedActivity).setup())
        editor.page().onEvent("editorLoaded", """{"book_id": "201"}""", null, null)
        idleUntil { editor.project?.isPrintable == true }

        // Print from the toolbar: the page saves, the print order opens and hands back the order.
        val menu = org.robolectric.fakes.RoboMenu(editor)
        editor.onCreateOptionsMenu(menu)
        editor.onPrepareOptionsMenu(menu)
        (menu.findItem(R.string.editor_print) as org.robolectric.fakes.RoboMenuItem).click()
        editor.page().onEvent("editor.page.saved", null, null, null)
        idleUntil { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val started = shadowOf(editor).nextStartedActivityForResult
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("argPrintOrder", order).putExtra("argPrintPages", intArrayOf(0, 1)))
        editor.page().onEvent("editor.printing.opened", """{"bleed": {"present": true, "left": 0.3, "top": 0.3, "right": 0.3, "bottom": 0.3, "units": "cm"}}""", null, null)
        idleUntil { editor.sent().contains("\"save\"") }
        editor.page().onEvent("editor.page.saved", null, null, null)

        // The images are good, the bleed is shown; each continue goes on to the next check.
        idleUntil { (editor.pullOut() as? PullOutPrintImages)?.view != null && editor.sent().contains("check_images") }
        editor.page().onEvent("editor.printing.imagesQualityChecked", null, """[{"id": "img7", "isAcceptable": true}]""", null)
        idleUntil { (editor.pullOut() as PullOutPrintImages).imageQualityPassed == true }
        editor.pullOut()!!.requireView().findViewById<android.view.View>(R.id.bContinue).performClick()
        idleUntil { (editor.pullOut() as? PullOutPrintBleed)?.view != null }
        beforeProof()
        editor.pullOut()!!.requireView().findViewById<android.view.View>(R.id.bContinue).performClick()
        idleUntil { (editor.pullOut() as? PullOutPrintProof)?.view != null }
        val proof = editor.pullOut() as PullOutPrintProof
        assertEquals(context.getString(R.string.step_d1_of_d2, 3, 3), proof.requireView().findViewById<android.widget.TextView>(R.id.tvStep).text.toString())
        return editor to proof
    }

    private val order = """{"id": "5001", "product_type": "flyer", "proof": {"available": true}, "design": {"page_ids": [301, 302]}}"""

    @Test
    fun theChecksEndWithTheProofThatTheBackendMakesFromTheOrdersPages() {
        val (editor, proof) = reachProofStep(order)
        idleUntil { proof.success != null }
        assertEquals(true, proof.success)
        // The proof is the backend's PDF of the two ordered pages, each an A4 page grown by its bleed.
        val pdf = File(proof.item!!).readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF"))
        assertEquals(2, Regex("/Type /Page /").findAll(pdf).count())
        assertTrue(pdf, pdf.contains("/MediaBox [0 0 612.28 858.90]"))
        val view = proof.requireView()
        val review = view.findViewById<android.widget.Button>(R.id.bAction)
        assertEquals(context.getString(R.string.review_pdf_proof), review.text.toString())

        // Review opens the downloaded proof in a PDF viewer.
        review.performClick()
        val viewer = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("application/pdf", viewer.type)
        assertEquals("content", viewer.data!!.scheme)
        // The viewer covers the editor, then the user comes back.
        controllers.first { it.get() === editor }.pause().stop().restart().start().resume()

        // The terms' link opens the print order terms in the program's web screen.
        val terms = view.findViewById<android.widget.TextView>(R.id.tvTerms).text as android.text.Spanned
        terms.getSpans(0, terms.length, android.text.style.ClickableSpan::class.java).single().onClick(view)
        val web = shadowOf(editor).nextStartedActivity
        assertEquals(com.dorderio.app.activity.WebContainerActivity::class.java.name, web.component!!.className)
        val page = started(Robolectric.buildActivity(com.dorderio.app.activity.WebContainerActivity::class.java, web).setup())
        idleUntil { (page.currentFragment as? com.dorderio.app.fragments.SimpleWeb)?.webView != null }
        assertEquals(baseUrl + "web/legal/print-order-terms/?app=1",
            shadowOf((page.currentFragment as com.dorderio.app.fragments.SimpleWeb).webView).lastLoadedUrl)

        // Satisfied and the terms ticked, continue ends the checks: the panel closes.
        view.findViewById<android.view.View>(R.id.llSatisfied).performClick()
        view.findViewById<android.view.View>(R.id.llTerms).performClick()
        view.findViewById<android.view.View>(R.id.bContinue).performClick()
        idleUntil { editor.pullOut() == null }
        assertNull(editor.pullOut())
    }

    @Test
    fun aProofNotYetOpenedKeepsTheChecksOpen() {
        val (editor, proof) = reachProofStep(order)
        idleUntil { proof.success != null }
        assertEquals(true, proof.success)
        val view = proof.requireView()
        view.findViewById<android.view.View>(R.id.llSatisfied).performClick()
        view.findViewById<android.view.View>(R.id.llTerms).performClick()
        view.findViewById<android.view.View>(R.id.bContinue).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertTrue(editor.pullOut() === proof)
    }

    @Test
    fun aProofThatFailsShowsTheRetry() {
        // The backend is out of reach when the proof is asked for.
        val (editor, proof) = reachProofStep(order) { backend.stop() }
        idleUntil { proof.success != null }
        assertEquals(false, proof.success)
        val view = proof.requireView()
        val retry = view.findViewById<android.widget.Button>(R.id.bAction)
        assertEquals(android.view.View.VISIBLE, retry.visibility)
        assertEquals(context.getString(R.string.retry), retry.text.toString())
        assertEquals(context.getString(R.string.failed_to_process_s, "PDF"), view.findViewById<android.widget.TextView>(R.id.tvMessage).text.toString())
        assertTrue(!view.findViewById<android.view.View>(R.id.bContinue).isEnabled)
        // The retry asks the editor for the proof again: the step prepares it anew.
        retry.performClick()
        assertNull(proof.success)
        assertTrue(editor.pullOut() === proof)
    }
}
