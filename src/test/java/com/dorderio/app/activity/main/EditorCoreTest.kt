/*
 * Checks the design editor's own behaviour under Robolectric: history, the actions sheet, leaving
 * with changes, signing in again, layers and failed saves. Each test opens an editor and plays the
 * page's events through page().onEvent. It then drives menus, the actions sheet and alert buttons,
 * and reads lastCommand() or the activity's state. Dialogs are fetched as the latest one shown, so
 * each test clicks the dialog its previous step just opened. The main looper is idled after most
 * steps, so work the editor posts there runs before the next assert. ActionsOnSave is registered
 * on the default EventBus only inside a try whose finally unregisters it.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.fragments.Templates
import com.dorderio.app.fragments.editor.PullOutHistory
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.utilities.userPrefs
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solrelix.dorderio.R
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The design editor's own jobs (history, the design's actions, leaving with changes, the page's
 * sign-in, layers), from the launcher and My projects, with the backend replacement running. The
 * web view runs no script: the test plays the page through the editor's bridge.
 */
@RunWith(RobolectricTestRunner::class)
class EditorCoreTest : EditorRun() {

    /**
     * Returns only the most recent dialog and fails with a cast error if it is not an AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun theHistoryButtonOpensTheHistoryPanelOfTheProject() {
        val editor = openEditor()
        shadowOf(editor).clickMenuItem(R.string.editor_history)
        shadowOf(Looper.getMainLooper()).idle()
        // The history panel is the fragment now held in the pull-out container.
        val panel = editor.supportFragmentManager.findFragmentById(R.id.flPullOut)
        assertTrue("$panel", panel is PullOutHistory)
        // The panel gets the project as a JSON string under argProject, and its id must be the
        // opened design's 201.
        assertEquals("201", panel!!.requireArguments().getString("argProject")!!.let { org.json.JSONObject(it).getString("id") })
    }

    @Test
    fun leavingWithUnsavedChangesAsksAndSavesBeforeClosing() {
        val editor = openEditor()
        // can_undo true marks the design as changed, which makes back ask instead of closing.
        editor.page().onEvent("editor.history.change", """{"can_undo": true}""", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        @Suppress("DEPRECATION")
        editor.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Back alone must not close the editor while the question is shown.
        assertFalse(editor.isFinishing)
        // The positive answer sends the save command and leaves the activity finishing by the time
        // the looper is idle.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("\"save\""))
        assertTrue(editor.isFinishing)
    }

    @Test
    fun exportFromTheDesignsActionsSavesFirstAndWaitsWhileOffline() {
        val editor = openEditor()
        // exported and listener are one object: it is registered for bus events here and
        // unregistered in finally, so later tests do not feed it.
        val exported = ActionsOnSave()
        val listener = exported
        EventBus.getDefault().register(listener)
        try {
            val connectivity = editor.getSystemService(ConnectivityManager::class.java)
            // The active network is kept so it can be restored once the offline case is checked.
            val online = connectivity.activeNetworkInfo
            // With no active network, export must warn with the no-connection toast and send no
            // save.
            shadowOf(connectivity).setActiveNetworkInfo(null)
            shadowOf(editor).clickMenuItem(R.string.editor_more)
            sheetButton(R.string.export).performClick()
            assertTrue(ShadowToast.showedToast(editor.getString(R.string.no_internet_connection)))
            assertFalse(editor.lastCommand().contains("\"save\""))

            shadowOf(connectivity).setActiveNetworkInfo(online)
            // sheetButton reads the latest dialog again, so the same actions sheet's export button
            // is tapped once more.
            sheetButton(R.string.export).performClick()
            assertTrue(editor.lastCommand(), editor.lastCommand().contains("\"save\""))
            // Export waits for the page's saved event; only then is cmdEditorActionOnSave posted,
            // and exactly once with EXPORT.
            editor.page().onEvent("editor.page.saved", null, null, null)
            idleUntil { exported.names.isNotEmpty() }
            assertEquals(listOf("EXPORT"), exported.names)
        } finally {
            EventBus.getDefault().unregister(listener)
        }
    }

    @Test
    fun exportFromTheDesignsActionsWithUnsavedChangesSavesFirst() {
        val editor = openEditor()
        editor.page().onEvent("editor.history.change", """{"can_undo": true}""", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(editor).clickMenuItem(R.string.editor_more)
        // Unsaved changes must still lead to a save before the export.
        sheetButton(R.string.export).performClick()
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("\"save\""))
    }

    @Test
    fun saveInTheDesignsActionsSavesThePage() {
        val editor = openEditor()
        shadowOf(editor).clickMenuItem(R.string.editor_more)
        sheetButton(R.string.save).performClick()
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("\"save\""))
    }

    @Test
    fun aStoredVersionOneBehindTheEditorsCurrentOneIsNotRestored() {
        val editor = openEditor()
        // currentPage counts from 1, so the page in view is at index currentPage - 1.
        val page = editor.project!!.pages[editor.currentPage - 1]
        // A stored copy of that page is written, holding only its id.
        page.file().writeText("""{"id": ${page.id}}""")
        // The stored version, 4, is recorded under a key ending in the page id.
        userPrefs.edit().putInt("prefsKeyLatestVersionStoredForId_${page.id}", 4).commit()
        // The handler gets version 5; with 4 stored, one behind, the stored copy is not restored
        // and the page is selected, seen as a select_page command.
        HistoryVersionResultHandler(editor)("5")
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("\"select_page\""))
    }

    /** The actions that the editor runs once the page is saved, as the program's screens hear them. */
    class ActionsOnSave {
        /**
         * The string of each cmdEditorActionOnSave event, in arrival order; a null string is kept
         * as an empty one.
         */
        val names = mutableListOf<String>()

        /**
         * EventBus finds this handler by its onEvent name and calls it on the posting thread.
         */
        fun onEvent(event: CommandEvent) {
            if (event.command == "cmdEditorActionOnSave") names += event.string.orEmpty()
        }
    }

    /** The button of the design's actions sheet titled [title]. */
    private fun sheetButton(title: Int): Button {
        // Fails with a cast error if the latest dialog is not the actions sheet.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val text = sheet.context.getString(title)
        val root = sheet.window!!.decorView as android.view.ViewGroup
        // Depth-first search of the sheet's views, in child order, for the first Button whose text
        // equals the title.
        fun search(group: android.view.ViewGroup): Button? = (0 until group.childCount).map { group.getChildAt(it) }.firstNotNullOfOrNull {
            if (it is Button && it.text == text) it else (it as? android.view.ViewGroup)?.let(::search)
        }
        // Fails with a null-pointer error if no button on the sheet has that title.
        return search(root)!!
    }

    @Test
    fun changeTemplateOnThePagesSecondPageSetsTheTappedTemplateThere() {
        val editor = openEditor()
        // The page moved to the design's second page: it tells so, and answers which page it shows.
        editor.page().onEvent("editor.page.changed", null, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The page's answer to the editor's script query is the JSON string 302, the second page's
        // id; the callback used is the last one the editor handed the web view.
        shadowOf(editor.webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"302\"")
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(editor).clickMenuItem(R.string.editor_more)
        sheetButton(R.string.change_template).performClick()
        // Change template asks first; the positive button goes on to the template picker.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker is built from the intent the editor just started.
        val picker = Robolectric.buildActivity(PickTemplateActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        val templates = find(picker, Templates::class.java) { it.items.any { item -> item is RestrictedTemplate } }
        // The first restricted template in the list is tapped.
        templates.onItemClick(templates.items.indexOfFirst { it is RestrictedTemplate }, View(picker))
        assertTrue(idleUntil { picker.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val back = shadowOf(picker).nextStartedActivity
        // The result carries page 2, the page the editor moved to above.
        assertEquals(2, back.getIntExtra("argEditorCurrentPage", 0))
        // That intent goes back to the last editor controller as a new intent, after which the
        // template is set on the page.
        editors.last().newIntent(back)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("AppBridge.design.set('template'"))
    }

    @Test
    fun changeTemplateForACompanyMembersDesignWithNoTemplateOpensThePicker() {
        val editor = openEditor()
        userPrefs.edit().putString("prefsKeyCompanyId", "dorderio").commit()
        // With a company id set and no restricted template, confirming must still start
        // PickTemplateActivity.
        editor.restrictedTemplate = null
        shadowOf(editor).clickMenuItem(R.string.editor_more)
        sheetButton(R.string.change_template).performClick()
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PickTemplateActivity::class.java.name, shadowOf(editor).nextStartedActivity?.component?.className)
    }

    @Test
    fun theEditorsLogOutPageSignsInAgainSilentlyAndReloadsTheEditor() {
        val editor = openEditor()
        val webView = editor.webView!!
        // The URL loaded now is kept: after signing in again the editor must load it once more.
        val url = shadowOf(webView).lastLoadedUrl
        val client = shadowOf(webView).webViewClient
        // A main-frame GET for the editor page, its query carrying the log-out command.
        val logOut = android.net.Uri.parse("${baseUrl}web/editor/?x=%7B%22cmd%22%3A%22logout%22%7D")
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = logOut
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // about:blank is loaded first, so a later load of the kept URL shows up as a change in
        // lastLoadedUrl.
        webView.loadUrl("about:blank")
        // The client must take over this navigation by returning true.
        assertTrue(client.shouldOverrideUrlLoading(webView, request))
        assertTrue(idleUntil {
            // Each poll advances the clock by 500 ms, so delayed work of the silent sign-in comes
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
            shadowOf(webView).lastLoadedUrl == url
        })
        // Signing in again must leave the editor open.
        assertFalse(editor.isFinishing)
    }

    @Test
    fun aThemeChangeOffersToSaveAndReopenTheEditor() {
        val editor = openEditor()
        val night = Configuration(editor.resources.configuration).apply {
            // A copy of the configuration with the night bits of uiMode cleared and set to
            // night-yes; all other bits stay as they were.
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or Configuration.UI_MODE_NIGHT_YES
        }
        editor.onConfigurationChanged(night)
        // Accepting the offer sends save and records REOPEN as the action to run on save.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("\"save\""))
        assertEquals(DesignEditorActivity.ActionOnSave.REOPEN, editor.actionOnSave)
    }

    @Test
    fun theLayersPanelListsAGroupsOwnLayersInItsPlaceAndATapSelectsOne() {
        val editor = openEditor()
        // A top-level text, a group holding a text and an image, and a background.
        editor.page().onEvent("editor.elements.updated", null, """[
            {"id": "t2", "type": "text", "text": "Title"},
            {"id": "g1", "type": "group", "elements": [{"id": "t1", "type": "text", "text": "Hello"}, {"id": "i1", "type": "image"}]},
            {"id": "bg", "type": "background"}]""", null)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(editor).clickMenuItem(R.string.editor_layers)
        val panel = find(editor, com.dorderio.app.fragments.editor.Layers::class.java) { it.items.isNotEmpty() }
        // The background comes first and the group is replaced in place by its own layers; the
        // group itself gets no row.
        assertEquals(listOf("bg", "t2", "t1", "i1"), panel.items.map { it.id })
        // Row 2 is t1, the group's first layer.
        panel.recyclerView.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idleUntil { editor.lastCommand().contains("\"t1\"") }
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("\"select\"") && editor.lastCommand().contains("\"t1\""))
    }

    @Test
    fun aFailedSaveIsRetriedWhenTheConnectionChangedElseTheUserMayRetry() {
        val editor = openEditor()
        // A connected wifi network is made active before the first error arrives.
        val wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)
        shadowOf(editor.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
        editor.page().onEvent("editor.page.saving.error", """{"error": "timeout"}""", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The first timeout is retried at once with a save command.
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("\"save\""))

        // A save start is reported, then evaluating 0 replaces the last command, so the assert
        // below can tell whether a new save went out.
        editor.page().onEvent("editor.page.save.start", null, null, null)
        editor.webView!!.evaluateJavascript("0", null)
        editor.page().onEvent("editor.page.saving.error", """{"error": "timeout"}""", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        // This time the timeout is not retried on its own; an alert is shown instead.
        assertFalse(editor.lastCommand().contains("\"save\""))
        // The neutral button of that alert is the retry.
        latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.lastCommand(), editor.lastCommand().contains("\"save\""))
    }

    @Test
    fun aSaveRefusedForALostSignInSignsInAgainSilentlyAndSaves() {
        val editor = openEditor()
        // This error text marks a lost sign-in, not a failed connection.
        editor.page().onEvent("editor.page.saving.error", """{"error": "Username could not be found"}""", null, null)
        // Polls in 500 ms clock steps until the save is sent again after the silent sign-in.
        assertTrue(editor.lastCommand(), idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
            editor.lastCommand().contains("\"save\"")
        })
        assertFalse(editor.isFinishing)
    }
}
