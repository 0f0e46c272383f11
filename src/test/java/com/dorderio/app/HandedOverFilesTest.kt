/*
 * Hands each kind of file another app may send to the program and checks which activity the
 * manifest picks and what that activity passes on. A PDF must be imported as a saved project, an
 * image and a video must be passed on as redirect parameters, and a Word document must be
 * converted to PDF and listed in My projects. One LocalBackend with a single user serves the whole
 * class, and signIn before each test grants storage access, stores the backend's address and saves
 * a fresh login. handOver builds the handling activity, and redirectOf takes the LandingActivity
 * start it recorded and returns its parameter list.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import backend.LocalBackend
import base.shared.app.utilities.Utils
import androidx.fragment.app.Fragment
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.model.Project
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.utilities.saveAccount
import com.dorderio.app.utilities.storedAccount
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import com.dorderio.app.model.savedProject
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.defaultPrefs
import java.io.File
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Files that other apps hand over open in the program, as the manifest routes them. */
@RunWith(RobolectricTestRunner::class)
class HandedOverFilesTest {
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            // Port 0 is passed to start; the returned string is used as a prefix for paths.
            baseUrl = backend.start(0)
            backend.addUser("ann@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // Granted before any handler is built, so handlers can read the handed file URIs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        val answer = OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute()
        // Saving the login is what lets the handlers and MainActivity act as this signed-in user.
        Utils.saveLogin(context, JSONObject(answer.body!!.string()), "secret", false, false, null, null)
    }

    /**
     * Up to 600 rounds of running the main looper, checking done and sleeping 25 ms, about 15 s in
     * all; on timeout it returns silently, so callers assert afterwards.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /** Hands [file] of [type] over with [action], and starts the activity that the manifest picks for it. */
    private fun handOver(file: File, type: String, action: String): Activity {
        val intent = Intent(action).setType(type)
        // setDataAndType, because setData alone would clear the type set above.
        if (action == Intent.ACTION_VIEW) intent.setDataAndType(Uri.fromFile(file), type)
        else intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        val resolved = context.packageManager.queryIntentActivities(intent, 0)
        // Exactly one handler must match; two would make Android ask the user to choose.
        assertEquals(1, resolved.size)
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(resolved[0].activityInfo.name) as Class<Activity>
        return Robolectric.buildActivity(activity, intent).setup().get()
    }

    /** The launcher start that [activity] redirected to, with its target's parameters. */
    private fun redirectOf(activity: Activity, target: RedirectTarget): List<*> {
        var started: Intent? = null
        // Consumes starts until one exists; started!! below fails if none came within the wait.
        idleUntil { started = shadowOf(activity).nextStartedActivity; started != null }
        // Each handler here redirects through LandingActivity, naming its target by lowerCaseName
        // under KEY_TARGET.
        assertEquals(LandingActivity::class.java.name, started!!.component!!.className)
        assertEquals(target.lowerCaseName, started!!.getStringExtra(RedirectTarget.KEY_TARGET))
        // The parameters are a serializable list; each test reads element 0, a project id for PDF
        // and a RedirectParams for the others.
        return started!!.getSerializableExtra(RedirectTarget.KEY_PARAMS) as List<*>
    }

    private fun file(name: String, text: String) = File(context.cacheDir, name).apply { writeText(text) }

    @Test
    fun aNewPdfIsImportedAsTheUsersProjectAndOpened() {
        val pdf = file("Menu.pdf", "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n" +
            "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n" +
            "trailer<</Root 1 0 R>>\n%%EOF\n")
        val activity = handOver(pdf, "application/pdf", Intent.ACTION_VIEW)
        // A PDF opened with VIEW must reach PdfEditRedirectActivity.
        assertEquals(PdfEditRedirectActivity::class.java, activity.javaClass)
        // No project of that name on the backend: each question before the import is accepted
        repeat(3) {
            // Up to three rounds: each clicks positive only if a dialog shows, and stops waiting
            // once the activity finishes.
            idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true || activity.isFinishing }
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        }
        val params = redirectOf(activity, RedirectTarget.PDF)
        // The first parameter is the saved project's id; its file must start with %PDF, so the
        // handed content was copied.
        val project = savedProject(params[0].toString())
        assertNotNull(project)
        assertTrue(File(project!!.filePath).readText().startsWith("%PDF"))
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anImageStartsADesignWithIt() {
        // The image's content is just the text png: only its extension and the copied bytes are
        // checked, not any decoding.
        val activity = handOver(file("logo.png", "png"), "image/png", Intent.ACTION_SEND)
        val params = redirectOf(activity, RedirectTarget.FORMAT)
        val file = params[0] as RedirectTarget.RedirectParams
        assertEquals("png", file.extension)
        // The path is a copy, whose text must match what was handed over.
        assertEquals("png", File(file.path).readText())
    }

    @Test
    fun aVideoStartsAVideoProjectWithIt() {
        val activity = handOver(file("clip.mp4", "mp4"), "video/mp4", Intent.ACTION_SEND)
        val params = redirectOf(activity, RedirectTarget.ADD_VIDEO)
        val file = params[0] as RedirectTarget.RedirectParams
        assertEquals("mp4", file.extension)
        assertEquals("mp4", File(file.path).readText())
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    /** The user's projects that My projects lists in [main], once one of them meets [wanted]. */
    private fun myProjects(main: MainActivity, wanted: (Any?) -> Boolean): List<*> {
        // Selects the Projects tab by its index in main.tabs, which must match the tab bar's
        // order.
        main.bottomTabs.getTabAt(main.tabs.indexOf(BottomTab.PROJECTS))!!.select()
        // Searches the content fragment and, recursively, its children for the UserProjects list,
        // which may be nested.
        fun find(fragment: Fragment): UserProjects? = fragment as? UserProjects
            ?: fragment.childFragmentManager.fragments.firstNotNullOfOrNull { find(it) }
        var list: UserProjects? = null
        // Waits until an item meets wanted; on timeout the current items, or an empty list, are
        // returned, so the caller's assertion fails.
        idleUntil { list = main.contentFragment?.let { find(it) }; list?.items?.any(wanted) == true }
        return list?.items.orEmpty()
    }

    @Test
    fun aConvertedDocumentBecomesAProjectInMyProjects() {
        // The account is switched to the pro plan before the conversion; storedAccount!! throws if
        // signIn saved none.
        saveAccount(storedAccount!!.put("plan", "pro"))
        val docx = File(context.cacheDir, "Opening hours.docx")
        // A docx is a ZIP; this one holds only word/document.xml with a single paragraph, whose
        // text must reach the PDF.
        ZipOutputStream(docx.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("word/document.xml"))
            zip.write("<w:document><w:body><w:p><w:r><w:t>Open daily from 9 to 5</w:t></w:r></w:p></w:body></w:document>".toByteArray())
        }
        val activity = handOver(docx, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", Intent.ACTION_VIEW)
        assertEquals(FileConversionActivity::class.java, activity.javaClass)
        var service: Intent? = null
        // The activity starts ConvertToPdfService, which Robolectric only records, so it is built
        // and run here with start id 1.
        idleUntil { service = shadowOf(activity).nextStartedService; service != null }
        assertEquals(ConvertToPdfService::class.java.name, service!!.component!!.className)
        Robolectric.buildService(ConvertToPdfService::class.java, service).create().startCommand(0, 1)
        // The output is expected under cacheDir/pdfs, named after the document with .pdf.
        val pdf = File(File(context.cacheDir, "pdfs"), "Opening hours.pdf")
        idleUntil { pdf.exists() && pdf.length() > 0 }
        assertTrue(pdf.readText().contains("Open daily from 9 to 5"))
        // A fresh MainActivity, built without an intent, must list the converted project, titled
        // with the file name minus its extension.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val converted = { project: Any? -> (project as? Project)?.title == "Opening hours" }
        assertTrue(myProjects(main, converted).any(converted))
    }
}
