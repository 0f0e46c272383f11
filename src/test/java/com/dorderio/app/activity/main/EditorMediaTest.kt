/*
 * Drives media into the design editor under Robolectric against one LocalBackend that is shared by
 * the class. Each test signs in, opens the first project of the projects tab and hands the editor
 * a pick through CommandEvent. It then waits for the element-add script the editor evaluates and
 * answers that script's callback with an element id, as the page would. Later scripts show what
 * the editor does with that id: an upload whose stored file the test downloads back, a delete, or
 * the start of a licence payment. One test instead sends a file event and inspects the
 * DownloadManager request that follows.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.BottomTab
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.defaultPrefs
import com.solrelix.dorderio.R
import java.io.File
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.junit.After

/**
 * Photos, licensed media and downloads in the design editor, opened from My projects with the
 * backend replacement running. The tests play the page's part: they answer the editor's commands
 * through the web view's callbacks and read what the editor sends.
 */
@RunWith(RobolectricTestRunner::class)
class EditorMediaTest {
    /**
     * The backend instance and its base URL are shared by every test in the class, so state one
     * test leaves in it remains for the tests that run after it.
     */
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            // The URL start returns, not the 0 passed in, is what every preference and request is
            // built from.
            baseUrl = backend.start(0)
            backend.addUser("ann@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /**
     * The getter reads the application Robolectric has set up for the running test each time it is
     * accessed.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // All four API URLs are pointed at the local backend, and commit writes them synchronously
        // before the login request.
        defaultPrefs.edit().putString("api_base_url", baseUrl).putString("api_web_url", baseUrl + "web/")
            .putString("api_storage_url", baseUrl).putString("api_marketplace_url", baseUrl + "marketplace/").commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        // This is a blocking login request. Its answer is what saveLogin stores, so the launcher
        // sees a signed-in account.
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        Utils.saveLogin(context, answer, "secret", false, false, null, null)
    }

    /**
     * The field stays null in any test that never calls openFirstProject, and the teardown skips
     * it then.
     */
    private var editorController: org.robolectric.android.controller.ActivityController<DesignEditorActivity>? = null

    @After
    fun stopListening() {
        // The editor is paused, stopped and destroyed in order, so it no longer handles events
        // from the next test. The payment activity is torn down by its own test.
        editorController?.pause()?.stop()?.destroy()
    }

    /**
     * The loop runs up to 600 rounds of idling the main looper, checking done, and sleeping 25 ms
     * so network threads can finish. It returns silently on timeout, so the assertions after each
     * call are what fail.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * This searches nested child fragments depth-first for the first UserProjects. Unattached
     * fragments are skipped because their childFragmentManager throws.
     */
    private fun findList(fragment: Fragment): UserProjects? =
        if (fragment is UserProjects) fragment
        else if (!fragment.isAdded) null
        else fragment.childFragmentManager.fragments.firstNotNullOfOrNull { findList(it) }

    /** Starts the launcher, opens the first of My projects and lets its page report itself loaded. */
    private fun openFirstProject(): DesignEditorActivity {
        // The launcher class is resolved reflectively from the package's launch intent.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val landing = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        // The landing activity's next started intent is expected to open MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
        main.bottomTabs.getTabAt(main.tabs.indexOf(BottomTab.PROJECTS))!!.select()
        var list: UserProjects? = null
        // The wait ends when the projects list exists and its row at headerCount, the first
        // project after any headers, is bound.
        idleUntil { list = findList(main.contentFragment!!); list?.let { it.recyclerView.findViewHolderForAdapterPosition(it.headerCount()) } != null }
        list!!.recyclerView.findViewHolderForAdapterPosition(list!!.headerCount())!!.itemView.performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        editorController = Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val editor = editorController!!.get()
        // This stands in for the page's script calling the "Android" bridge when book 201 has
        // loaded.
        editor.page().onEvent("editorLoaded", """{"book_id": "201"}""", null, null)
        // Commands sent before the project has pages and the editor is ready would not be handled,
        // so every test waits here first.
        idleUntil { editor.project?.pages?.isNotEmpty() == true && editor.isEditorReady }
        return editor
    }

    private fun DesignEditorActivity.page() = shadowOf(webView).getJavascriptInterface("Android") as EditorJsBridge

    /**
     * The last evaluated script is read with "\/" unescaped, so the URL checks and the link regex
     * below see plain slashes.
     */
    private fun DesignEditorActivity.sent(): String = shadowOf(webView).lastEvaluatedJavascript.orEmpty().replace("\\/", "/")

    /** Answers the editor's last command as the page does, with the new element's [id]. */
    private fun DesignEditorActivity.answer(id: String) = shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"$id\"")

    @Test
    fun aPhotoPickedOnTheDeviceIsPlacedThenUploadedToTheBackend() {
        val editor = openFirstProject()
        val file = File(context.cacheDir, "beach.jpg")
        // A real 40 by 30 JPEG is written, so the bytes the backend stores can be checked against
        // the JPEG format later.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The size given matches the bitmap's 40 by 30.
        val photo = Media(Media.typeLocalUrl).apply {
            fileUrl = file.path
            size = Size(40, 30)
        }
        CommandEvent("cmdMediaSelected", "DevicePhotoPicker", media = photo, mediaPickingFlow = MediaPickingFlow.EDITOR_IMAGE).send()
        idleUntil { editor.sent().contains("'element', 'add'") }
        // The photo is placed first with its data inline as base 64, before any upload finishes.
        assertTrue(editor.sent(), editor.sent().contains("base_64"))

        // Answering the add command's callback with img9 gives the editor the element id that the
        // later update must target.
        editor.answer("img9")
        // The wait lasts until the editor sends a command carrying the uploaded file's storage
        // URL.
        idleUntil { editor.sent().contains("uploads.example/virginia/original/") }
        val sent = editor.sent()
        assertTrue(sent, sent.contains("\"img9\""))
        // The regex takes the first http URL in the command and stops at the closing double quote.
        // That link is then fetched from the backend.
        val link = Regex("http://[^\"]+").find(sent)!!.value
        val stored = OkHttpClient().newCall(Request.Builder().url(link).build()).execute()
        assertEquals(200, stored.code)
        val bytes = stored.body!!.bytes()
        // 0xFF followed by 0xD8 is the JPEG start-of-image marker. It shows the stored file is the
        // JPEG written above.
        assertEquals(0xFF.toByte(), bytes[0])
        assertEquals(0xD8.toByte(), bytes[1])
    }

    @Test
    fun aStockPhotoWhoseLicenceIsRefusedLeavesThePage() {
        val editor = openFirstProject()
        val photo = Media(Media.typeOnlineUrl).apply {
            url = baseUrl + "stock/lake.jpg"
            thumbUrl = url
            size = Size(400, 300)
            provider = "sstk"
            licenseId = "lake-1"
            // The photo is flagged as included in the subscription, with purchase JSON naming the
            // same licence id.
            includedInSubscription = true
            purchaseJson = """{"license_id": "lake-1"}"""
        }
        CommandEvent("cmdMediaSelected", "OnlinePhotoPicker", media = photo, mediaPickingFlow = MediaPickingFlow.EDITOR_IMAGE).send()
        idleUntil { editor.sent().contains("'element', 'add'") }
        // The add command must carry the photo's URL and its licence id as external_id.
        assertTrue(editor.sent(), editor.sent().contains("lake.jpg") && editor.sent().contains("\"external_id\":\"lake-1\""))

        // After the element gets id img4, the test expects the editor to remove it: the next
        // command must be a delete naming img4.
        editor.answer("img4")
        idleUntil { editor.sent().contains("\"delete\"") }
        assertTrue(editor.sent(), editor.sent().contains("\"img4\""))
    }

    @Test
    fun aFileOfTheDesignThatThePageHandsIsDownloaded() {
        val editor = openFirstProject()
        // The page hands over a file URL through the catchFile event, and one idle pass lets the
        // editor enqueue the download.
        editor.page().onEvent("catchFile", """{"url": "${baseUrl}files/design-201.pdf"}""", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        val downloads = shadowOf(editor.downloadManager)
        // Request ids from 0 to 100 are scanned for the first enqueued request. firstNotNullOf
        // throws, and the test fails, if none is found.
        val request = (0L..100L).firstNotNullOf { downloads.getRequest(it) }
        assertEquals("${baseUrl}files/design-201.pdf", shadowOf(request).uri.toString())
        // The destination keeps the URL's file name.
        assertEquals("design-201.pdf", shadowOf(request).destination.lastPathSegment)
    }

    @Test
    fun aVideoPickedOnTheDeviceIsPlacedWithAFrameThenUploaded() {
        val editor = openFirstProject()
        // The file holds text under an mp4 name, so the uploaded copy can be compared as a string.
        val file = File(context.cacheDir, "clip.mp4").apply { writeText("a video of the beach") }
        // A frame is registered for this path at time 0, so the editor's frame extraction gets a
        // 64 by 36 bitmap without decoding any video.
        ShadowMediaMetadataRetriever.addFrame(file.path, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
        val video = Media(Media.typeLocalUrl).apply {
            fileUrl = file.path
            size = Size(64, 36)
        }
        CommandEvent("cmdMediaSelected", "DeviceVideoPicker", media = video, mediaPickingFlow = MediaPickingFlow.EDITOR_VIDEO).send()
        idleUntil { editor.sent().contains("'element', 'add'") }
        // The placed element is a video whose thumbnail is the extracted frame saved as
        // video_thumb.jpg.
        assertTrue(editor.sent(), editor.sent().contains("{type: \"video\"") && editor.sent().contains("video_thumb.jpg"))

        editor.answer("vid3")
        idleUntil { editor.sent().contains("uploads.example/virginia/original/") }
        val sent = editor.sent()
        assertTrue(sent, sent.contains("\"vid3\""))
        val link = Regex("http://[^\"]+").find(sent)!!.value
        // The file the backend stores must hold exactly the text written above.
        assertEquals("a video of the beach", OkHttpClient().newCall(Request.Builder().url(link).build()).execute().body!!.string())
    }

    @Test
    fun aPaidStockPhotoOpensItsLicencePaymentWhichShowsItsPriceAndEndsUnpaid() {
        val editor = openFirstProject()
        val photo = Media(Media.typeOnlineUrl).apply {
            url = baseUrl + "stock/dunes.jpg"
            thumbUrl = url
            size = Size(400, 300)
            provider = "sstk"
            licenseId = "dunes-2"
            // The photo is marked paid, with its price shown as a string.
            paid = true
            priceCodeOrCredits = "$2.99"
            purchaseJson = """{"license_id": "dunes-2"}"""
        }
        CommandEvent("cmdMediaSelected", "OnlinePhotoPicker", media = photo, mediaPickingFlow = MediaPickingFlow.EDITOR_IMAGE).send()
        idleUntil { editor.sent().contains("'element', 'add'") }
        editor.answer("img6")
        // Answering the add with img6 leads the editor to start the licence payment screen.
        idleUntil { shadowOf(editor).peekNextStartedActivity() != null }
        val started = shadowOf(editor).nextStartedActivity
        assertEquals(MediaLicensePaymentActivity::class.java.name, started.component?.className)

        // This activity is built by the test itself, so the test destroys it at the end as well.
        val controller = Robolectric.buildActivity(MediaLicensePaymentActivity::class.java, started).setup()
        val payment = controller.get()
        val rows = payment.findViewById<RecyclerView>(R.id.rv)
        // The price row is bound by the RecyclerView asynchronously, so the test waits for
        // position 0.
        idleUntil { rows.findViewHolderForAdapterPosition(0) != null }
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("$2.99", row.findViewById<TextView>(R.id.tvTitle).text.toString())

        // The card sheet of this machine takes no card, so the program says so and nothing is bought
        row.performClick()
        // The toast is the only sign of the refusal, so the test waits for that exact text.
        idleUntil { ShadowToast.showedToast("Card payments are not available") }
        assertTrue(ShadowToast.showedToast("Card payments are not available"))
        // The payment must end unpaid: the result is not RESULT_OK and the screen stays open.
        assertNotEquals(Activity.RESULT_OK, shadowOf(payment).resultCode)
        assertFalse(payment.isFinishing)
        controller.pause().stop().destroy()
    }
}
