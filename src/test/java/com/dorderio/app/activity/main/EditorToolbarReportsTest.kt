/*
 * Each test opens the design editor, drives one toolbar button, menu item, report or video
 * callback, and checks what follows: the JavaScript the editor last sent to the page, the dialog
 * on screen, the support e-mail started through a chooser, or the activity or service started.
 * Work that finishes later is awaited with idleUntil, which polls until a condition holds. Backend
 * state a test relies on is seeded with a direct HTTP call before the action. pickItem reads the
 * latest dialog and supportMail takes the next started activity, so each must run right after the
 * action that produced that dialog or mail.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.fragments.library.fetchBrandKitAssets
import com.dorderio.app.model.VideoAsset
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.VideoUploadService
import com.dorderio.app.utilities.AccountState
import com.dorderio.app.utilities.userPrefs
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solrelix.dorderio.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The editor's toolbar buttons (zoom out, customize, redo), its reports of a PDF to support and
 * the offer for a picked video, from My projects with the backend replacement running. The web
 * view runs no script: the test plays the page through the editor's bridge.
 */
@RunWith(RobolectricTestRunner::class)
class EditorToolbarReportsTest : EditorRun() {

    /** Picks item [index] of the latest alert's list. */
    private fun pickItem(index: Int) {
        // The cast throws if the latest dialog is not an AlertDialog, so the list dialog must be
        // the last one shown.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // getChildAt needs the row to be laid out; the row's position doubles as its id.
        list.performItemClick(list.getChildAt(index), index, index.toLong())
        // Idling the main looper runs the click's posted work before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The e-mail to support that the editor opened last, through the chooser. */
    private fun DesignEditorActivity.supportMail(): Intent {
        // nextStartedActivity removes the intent from the queue, so a second call gets the
        // following one.
        val chooser = shadowOf(this).nextStartedActivity
        // The mail arrives wrapped in a chooser; the real intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun theZoomOutButtonZoomsThePageOut() {
        val editor = openEditor()
        editor.findViewById<View>(R.id.ivEditorZoomOut).performClick()
        // The last command doubles as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("AppBridge.editor.call(\"zoom\", \"out\")"))
    }

    @Test
    fun theCustomizeButtonOpensTheDesignsSheet() {
        val editor = openEditor()
        editor.findViewById<View>(R.id.ivEditorCustomizeP).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("${ShadowDialog.getLatestDialog()}", ShadowDialog.getLatestDialog() is BottomSheetDialog)
    }

    @Test
    fun customizingADesignOfARestrictedTemplateFetchesTheCompanysTemplateFirst() {
        val editor = openEditor()
        // A restricted project with template 77 makes customize fetch that template before opening
        // the sheet.
        editor.project!!.isRestricted = true
        editor.project!!.templateId = "77"
        val path = "api/brand/companies/${AccountState.companyId()}/templates/77"
        val body = """{"id": 77, "name": "Brand flyer", "is_restricted": true}""".toRequestBody("application/json".toMediaType())
        // Seeds the backend under the signed-in company's path with the bearer token; the reply is
        // closed unread.
        OkHttpClient().newCall(Request.Builder().url(baseUrl + path).header("Authorization", "Bearer $token").post(body).build()).execute().close()

        editor.findViewById<View>(R.id.ivEditorCustomizeL).performClick()
        // The template fetch is asynchronous, so the looper is idled until the sheet appears.
        idleUntil { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        assertTrue("${ShadowDialog.getLatestDialog()}", ShadowDialog.getLatestDialog() is BottomSheetDialog)
        // The JSON id 77 comes back as the Long 77.
        assertEquals(77L, editor.restrictedTemplate!!.templateId)
    }

    @Test
    fun redoInTheToolbarSendsRedoToThePage() {
        val editor = openEditor()
        // The menu item is found by the string resource id R.string.editor_redo.
        shadowOf(editor).clickMenuItem(R.string.editor_redo)
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("AppBridge.editor.call(\"history\", \"redo\")"))
    }

    @Test
    fun aCopyrightReportGoesToSupportWithTheProjectAndItsReason() {
        val editor = openEditor()
        editor.showReportPdfDialog()
        pickItem(1)
        val mail = editor.supportMail()
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!, mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith(editor.getString(R.string.report_copyright_infringement)))
        // The mail body is JSON once surrounding whitespace is trimmed.
        val details = JSONObject(mail.getStringExtra(Intent.EXTRA_TEXT)!!.trim())
        assertEquals("copyright", details.getString("reason"))
        assertEquals("201", details.getString("project_id"))
    }

    @Test
    fun aBadPdfReportSendsThePagesDetailsAndMarksTheProjectRated() {
        val editor = openEditor()
        editor.showReportPdfDialog()
        pickItem(0)
        // A bad PDF report first asks the page for its log info; the next line answers as the page
        // would.
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("get_log_info"))
        editor.page().onEvent("editor.log_info", """{"svg": "<svg id='page'/>"}""", null, null)
        // peekNextStartedActivity leaves the intent queued, so supportMail can still take it.
        idleUntil { shadowOf(editor).peekNextStartedActivity() != null }
        val mail = editor.supportMail()
        assertEquals("bad_pdf", JSONObject(mail.getStringExtra(Intent.EXTRA_TEXT)!!.trim()).getString("reason"))
        @Suppress("DEPRECATION")
        val attached = mail.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The attachment is read back through the content resolver and must hold the SVG the page
        // sent.
        assertTrue(editor.contentResolver.openInputStream(attached)!!.reader().readText().contains("svg id='page'"))
        // The rated flag is keyed by project id, here 201.
        assertTrue(userPrefs.getBoolean("prefsKeyProjectWasRated_201", false))
    }

    @Test
    fun editingAPickedVideoOpensTheVideoEditorForTheUsersAssets() {
        val editor = openEditor()
        val video = VideoProject("clip-1")
        ProceedVideoResultCallback(editor, false)(video, null)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(editor).nextStartedActivity
        assertEquals("clip-1", started.getStringExtra("argProjectId"))
        // The brand kit context travels as its ordinal; the default -1 makes a missing extra fail.
        assertEquals(BrandKitContext.EDITOR_USER_ASSETS.ordinal, started.getIntExtra("argBrandKitContext", -1))
        assertTrue(started.getBooleanExtra("argUseInEditorAfterUploadToBrandKit", false))
    }

    @Test
    fun aVideoPutInTheBrandKitIsListedAmongItsVideos() {
        val editor = openEditor()
        // The file holds plain text, so its bytes can be compared after upload.
        val file = java.io.File(context.cacheDir, "harbour-walk.mp4").apply { writeText("a walk along the harbour") }
        UploadVideoToBrandKitAction(editor, file.path)(BrandKitContext.EDITOR_USER_ASSETS)
        // The started services are drained in order until the upload service; first throws if the
        // queue empties without it.
        val started = generateSequence { shadowOf(editor.application).nextStartedService }.first { it.component?.className == VideoUploadService::class.java.name }
        // Robolectric runs no service on its own, so the test creates it and delivers the start
        // command.
        Robolectric.buildService(VideoUploadService::class.java, started).create().startCommand(0, 1)
        // Polls until the backend's stored video list names the uploaded file.
        assertTrue(idleUntil { stored("brand/companies/dorderio/library/videos").contains("harbour-walk.mp4") })
        val videos = fetchBrandKitAssets(context, "video")!!.map(::VideoAsset)
        // The seeded "Shop tour" is listed first, the new upload second.
        assertEquals(listOf("Shop tour", "harbour-walk.mp4"), videos.map { it.name })
        val served = OkHttpClient().newCall(Request.Builder().url(videos[1].url!!).build()).execute()
        assertEquals(videos[1].contentType, served.header("Content-Type"))
        assertEquals("a walk along the harbour", served.body!!.string())
    }
}
