/*
 * Covers five editor flows, each opened through openEditor: a vector's colour action listing its
 * shapes in a balloon popup, the report dialog's rate offer, a page request caught by the web view
 * client, the dialog that follows a finished video, and a subscription icon picked from
 * IconPicker. Each test either plays page events through the bridge or calls editor members
 * directly. It then checks the script last evaluated in the web view, the activity started next,
 * the latest dialog or a stored preference.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.userPrefs
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The editor's sub-actions (a vector's shapes in the action bar's balloon popup) and its rate
 * offer, from My projects with the backend replacement running. The web view runs no script: the
 * test plays the page through the editor's bridge and reads the commands sent to it.
 */
@RunWith(RobolectricTestRunner::class)
class EditorSubActionsTest : EditorRun() {

    @Before
    fun marketplace() {
        // JUnit runs the superclass's @Before methods first, so this adds the marketplace URL on
        // top of the web URL that EditorRun sets.
        defaultPrefs.edit().putString("api_marketplace_url", baseUrl + "marketplace/").commit()
    }

    @Test
    fun aVectorsColourOffersItsShapesAndThePickedColourFillsTheShape() {
        val editor = openEditor()
        // Selects one icon element, "svg4", which has a single shape "s1" filled with "#ff0000".
        // The idle lets the action bar be rebuilt for it.
        editor.page().onEvent("editor.select", null, """[{"id": "svg4", "type": "icon", "shapes": [{"id": "s1", "fill_color": "#ff0000"}]}]""", null)
        shadowOf(Looper.getMainLooper()).idle()
        val bar = editor.findViewById<LinearLayout>(R.id.llElementActions)
        // The colour button is found by its tag, TextColor, even though the selection is an icon.
        // single fails if no button or several buttons carry that tag.
        val colour = (0 until bar.childCount).map { bar.getChildAt(it) as Button }.single { it.tag == ElementActionType.TextColor }
        colour.performClick()

        // distinct collapses keys that share one popup, and single then requires exactly one
        // popup.
        val popup = editor.balloonPopups.values.distinct().single()
        assertTrue(popup.isShowing)
        // The popup's first child is the button for the first shape, and it is labelled with that
        // shape's fill colour.
        val shape = (popup.contentView as LinearLayout).getChildAt(0) as Button
        assertEquals("#ff0000", shape.text.toString())
        shape.performClick()
        assertFalse(popup.isShowing)

        val picker = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ColorPickerActivity::class.java.name, picker.intent.component!!.className)
        // Returns opaque green as "item". toInt keeps the bit pattern 0xFF00FF00, which is a
        // negative Int, and the editor is expected to send it as "#00FF00", without the alpha
        // byte.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("item", 0xFF00FF00.toInt()))
        val sent = shadowOf(editor.webView).lastEvaluatedJavascript
        assertTrue(sent, sent.contains("'shapes'") && sent.contains("'s1'") && sent.contains("#00FF00"))
        // The pick must reach the canvas model as well as the page.
        assertEquals("#00FF00", editor.getCanvasElements().single().vectorShapes!!.single().fillColor)
        // After the pick, no TextColor key with sub-items is left in balloonPopups.
        assertTrue(editor.balloonPopups.keys.none { it.type == ElementActionType.TextColor && it.subItems != null })
    }

    @Test
    fun aGreatExperienceReportOffersToRateTheAppInTheStore() {
        val editor = openEditor()
        editor.showReportPdfDialog()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Clicks the list row at position 2, the third entry, which is the entry the test name
        // calls a great experience.
        list.performItemClick(list.getChildAt(2), 2, 2L)
        shadowOf(Looper.getMainLooper()).idle()
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(editor.getString(R.string.rate_us_5_stars_and_share_this_app), offer.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The positive button opens the store page for this app's own package.
        assertEquals("market://details?id=${editor.packageName}", store.dataString)
        // The rated flag is stored per project, keyed with the project id 201.
        assertTrue(userPrefs.getBoolean("prefsKeyProjectWasRated_201", false))
    }

    @Test
    fun anotherPageThatThePageAsksForWhileEditingIsShown() {
        val editor = openEditor()
        // Page 301 is the first page of project 201, as the backend serves it.
        assertEquals("301", editor.currentPageId)
        val webView = editor.webView!!
        // A hand-built GET for page 302 of project 201, marked as not coming from the main frame.
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("${baseUrl}business/projects/201/pages/302")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The returned response is ignored; the test only checks how the editor reacts.
        shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request)
        idleUntil { editor.currentPage == 2 }
        assertEquals("302", editor.currentPageId)
        // Moving to page 2 reloads the editor URL with p=2 and clean=true, and pageIds is emptied.
        assertEquals("${com.dorderio.app.ApiUrls.webUrl}editor/?id=201&p=2&clean=true", shadowOf(webView).lastLoadedUrl)
        assertTrue(editor.pageIds.isEmpty())
    }

    @Test
    fun aVideoReplacingAYouTubeVideoOffersToAddItForYouTube() {
        val editor = openEditor()
        // Calls the callback directly with video project "clip-2" and a null second argument.
        ProceedVideoResultCallback(editor, true)(com.dorderio.app.model.VideoProject("clip-2"), null)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(editor).nextStartedActivity
        // The negative button starts the next activity with clip-2 and with both the YouTube flag
        // and the use-in-editor flag set.
        assertEquals("clip-2", started.getStringExtra("argProjectId"))
        assertTrue(started.getBooleanExtra("argYouTube", false))
        assertTrue(started.getBooleanExtra("argUseInEditorAfterUploadToBrandKit", false))
    }

    @Test
    fun aSubscriptionIconWhoseLicenceIsRefusedLeavesThePage() {
        val editor = openEditor()
        val icon = com.dorderio.app.model.EditorElement("ic-9", com.dorderio.app.model.ElementType.icon).apply {
            url = baseUrl + "icons/ic-9.svg"; thumbUrl = baseUrl + "icons/ic-9.png"; size = com.dorderio.app.model.Size(100, 100)
            // A vector icon with a licence id and a purchase JSON, marked as included in the
            // subscription.
            provider = "sstk"; licenseId = "ic-9"; isVector = true; cleanIcon = true
            includedInSubscription = true; purchaseJson = """{"id": "ic-9"}"""
        }
        com.dorderio.app.model.CommandEvent("cmdElementSelected", "IconPicker", obj = icon).send()
        idleUntil { shadowOf(editor.webView).lastEvaluatedJavascript.orEmpty().contains("'add'") }
        // Answers the add call with the new element id "el-5", as the page would. Any later delete
        // must name that id.
        shadowOf(editor.webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"el-5\"")
        // The delete comes only after the editor has handled the icon's licence, which needs the
        // backend, so it is polled for.
        idleUntil { shadowOf(editor.webView).lastEvaluatedJavascript.orEmpty().contains("\"delete\"") }
        val sent = shadowOf(editor.webView).lastEvaluatedJavascript
        assertTrue(sent, sent.contains("\"delete\"") && sent.contains("\"el-5\""))
    }
}
