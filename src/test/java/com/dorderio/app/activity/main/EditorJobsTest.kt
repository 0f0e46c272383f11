/*
 * Checks more of the design editor under Robolectric: opening it from the Create tab's templates,
 * the action bar's actions, the page order, adding texts, photos and shapes, and finishing. Most
 * tests open an editor and report a selection or other page event through page().onEvent. They
 * then tap a view or post a CommandEvent on the bus and read sent(), the last command with its
 * slashes unescaped. tapAction and actionButton find action-bar buttons by their ElementActionType
 * tag. assertOpensEditorOnNewDesign follows a template tap to the started editor and the design
 * stored on the server. Container activities built by a test are kept in containers and torn down
 * after it.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import com.dorderio.app.ApiUrls
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.app.fragments.Templates
import com.dorderio.app.fragments.editor.DeviceFile
import com.dorderio.app.fragments.editor.DevicePhotoPicker
import com.dorderio.app.fragments.editor.Layers
import com.dorderio.app.fragments.editor.PullOutPageOrder
import com.dorderio.app.model.BrandKitText
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.AccountState
import de.greenrobot.event.EventBus
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.solrelix.dorderio.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The design editor's other jobs (opening it from a template and from a format, the action bar's
 * crop, layer order and background removal, a duplicated element, undo, changing page, adding a
 * text or a shape, save and exit), from the launcher with the backend replacement running. The
 * web view runs no script: the test plays the page through the editor's bridge and reads the
 * commands that the editor sends it.
 */
@RunWith(RobolectricTestRunner::class)
class EditorJobsTest : EditorRun() {

    /**
     * Container controllers built during a test, so closeContainers can take each down afterwards.
     */
    private val containers = mutableListOf<ActivityController<ContainerActivity>>()

    @After
    fun closeContainers() = containers.forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * Escaped slashes in the last command are turned back into plain ones, so asserts on URLs and
     * paths match the text as written.
     */
    private fun DesignEditorActivity.sent(): String = lastCommand().replace("\\/", "/")

    /** The page reports [json] selected; the action bar's button for [type] is tapped. */
    private fun DesignEditorActivity.tapAction(json: String, type: ElementActionType) {
        // The element is wrapped in brackets because the page reports its selection as an array.
        page().onEvent("editor.select", null, "[$json]", null)
        shadowOf(Looper.getMainLooper()).idle()
        actionButton(type).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun DesignEditorActivity.actionButton(type: ElementActionType): View {
        val bar = findViewById<LinearLayout>(R.id.llElementActions)
        // single fails if no button, or more than one, carries that type as its tag.
        return (0 until bar.childCount).map { bar.getChildAt(it) }.single { it.tag == type }
    }

    /** The Create tab's templates of the Instagram post format, loaded. */
    private fun createTabTemplates(): Pair<MainActivity, Templates> {
        val main = main()
        pickCreateTabFormat(main)
        val templates = find(main, Templates::class.java)
        // Waits until at least one restricted template has loaded, since the callers tap the first
        // one.
        assertTrue(idleUntil { templates.items.any { it is RestrictedTemplate } })
        return main to templates
    }

    /** Taps [position] of [templates]; the editor that opens on the design made for it loads that design's page. */
    private fun assertOpensEditorOnNewDesign(main: android.app.Activity, templates: Templates, position: Int) {
        templates.onItemClick(position, View(main))
        var opened: Intent? = null
        assertTrue(idleUntil {
            // Started intents are drained until one for the editor turns up; other activities
            // started on the way are passed over, and null ends the sequence.
            opened = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == DesignEditorActivity::class.java.name }
            opened != null
        })
        val designId = opened!!.getStringExtra("argProjectId")!!
        val editor = start(opened!!).get()
        // The editor loads the web editor for the new design's id at page 1 with clean=true.
        assertEquals("${ApiUrls.webUrl}editor/?id=$designId&p=1&clean=true", shadowOf(editor.webView).lastLoadedUrl)
        // The design stored under that id must hold at least one page.
        assertTrue(JSONObject(stored("brand/designs/$designId")).getJSONArray("pages").length() > 0)
    }

    @Test
    fun aTemplatePickedInTheCreateTabOpensTheEditorOnTheDesignMadeOfIt() {
        val (main, templates) = createTabTemplates()
        assertOpensEditorOnNewDesign(main, templates, templates.items.indexOfFirst { it is RestrictedTemplate })
    }

    @Test
    fun aFormatPickedInTheCreateTabOpensItsTemplatesWhereOneOpensTheEditorOnItsDesign() {
        val main = main()
        pickCreateTabFormat(main)
        // Picking a format starts a ContainerActivity; it is built from that intent and kept for
        // teardown.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, opened.component!!.className)
        val container = Robolectric.buildActivity(ContainerActivity::class.java, opened).setup().also { containers += it }.get()
        val templates = find(container, Templates::class.java) { it.items.any { item -> item is RestrictedTemplate } }
        // The container's templates are those of the picked format.
        assertEquals("instagram-post", templates.format!!.id)
        assertOpensEditorOnNewDesign(container, templates, templates.items.indexOfFirst { it is RestrictedTemplate })
    }

    @Test
    fun cropOnAnImageStartsTheCropAndItsAcceptEndsIt() {
        val editor = openEditor()
        // Crop sends a crop command naming img7.
        editor.tapAction("""{"id": "img7", "type": "image"}""", ElementActionType.Crop)
        assertTrue(editor.sent(), editor.sent().contains("\"crop\"") && editor.sent().contains("\"img7\""))
        // After the page reports the crop started, the bar's Accept button ends it with crop_end
        // for the same element.
        editor.page().onEvent("editor.image.crop.start", """{"id": "img7"}""", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        editor.actionButton(ElementActionType.Accept).performClick()
        assertTrue(editor.sent(), editor.sent().contains("\"crop_end\"") && editor.sent().contains("\"img7\""))
    }

    @Test
    fun theLayerOrderActionOpensTheLayersOfThePage() {
        val editor = openEditor()
        // The page's element list: t1, then img7.
        editor.page().onEvent("editor.elements.updated", null, """[{"id": "t1", "type": "text", "text": "Hello"}, {"id": "img7", "type": "image"}]""", null)
        editor.tapAction("""{"id": "img7", "type": "image"}""", ElementActionType.LayerOrderAll)
        val panel = find(editor, Layers::class.java) { it.items.isNotEmpty() }
        // The panel lists both elements in the order the page gave them.
        assertEquals(listOf("t1", "img7"), panel.items.map { it.id })
    }

    @Test
    fun anElementThatThePageDuplicatedIsSelected() {
        val editor = openEditor()
        // The duplicated element's id comes in the first argument, and the editor answers by
        // selecting it.
        editor.page().onEvent("editor.element.duplicated", """{"id": "img8"}""", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.sent(), editor.sent().contains("\"select\"") && editor.sent().contains("\"img8\""))
    }

    @Test
    fun undoInTheToolbarSendsUndoToThePage() {
        val editor = openEditor()
        shadowOf(editor).clickMenuItem(R.string.editor_undo)
        assertTrue(editor.sent(), editor.sent().contains("\"history\", \"undo\""))
    }

    @Test
    fun removeBackgroundHasThePageCallTheRemoverAndPutsItsResultOnThePage() {
        val editor = openEditor()
        editor.tapAction("""{"id": "img7", "type": "image"}""", ElementActionType.RemoveBackground)
        assertTrue(editor.sent(), editor.sent().contains("\"remove_background\"") && editor.sent().contains("\"img7\""))
        val webView = editor.webView!!
        // A POST for img7 that is not for the main frame, sent to the background remover's edit
        // address.
        val removal = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://clippingmagic.com/api/v1/edit/img7")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "POST"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // When the client sees the remover's request, the editor shows its main progress.
        shadowOf(webView).webViewClient.shouldInterceptRequest(webView, removal)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, editor.mainProgressVisibility)
        // The page then reports the replaced image for img7.
        editor.page().onEvent("editor.image.removeBackground.replaced", """{"id": "img7", "url": "https://cdn.example/img7-cut.png"}""", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The cut image is on the page, which is asked for the element anew (for its layer).
        assertEquals(View.GONE, editor.mainProgressVisibility)
        assertTrue(editor.sent(), editor.sent().contains("\"get\"") && editor.sent().contains("\"img7\""))
    }

    @Test
    fun aPageOpenedInThePageOrderIsShownInTheEditor() {
        val editor = openEditor()
        // The last editor controller, kept so the page order's intent can be handed back to it.
        val controller = editors.last()
        PagesButtonClickListener(editor).onClick(null)
        editor.page().onEvent("editor.page.saved", null, null, null)
        var pages: PullOutPageOrder? = null
        // Its two pages and the item that adds one
        idleUntil { pages = editor.supportFragmentManager.findFragmentById(R.id.flPullOut) as? PullOutPageOrder; pages?.view != null && pages!!.items.size == 3 }
        // A tap selects the second page, the next opens it; one while the page order still loads is let go.
        pages!!.onItemClick(View(editor), 1)
        var intent: Intent? = null
        // The tap is repeated on each poll until the page order has started an activity.
        idleUntil { pages!!.onItemClick(View(editor), 1); intent = shadowOf(editor).nextStartedActivity; intent != null }
        assertEquals(DesignEditorActivity::class.java.name, intent!!.component!!.className)
        // The intent returns to the same editor as a new intent, which moves the page to 302, the
        // second page's id.
        controller.newIntent(intent)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.sent(), editor.sent().contains("'move_to'") && editor.sent().contains("302"))
        // The page moved: it tells so, and the editor asks it which page it shows.
        editor.page().onEvent("editor.page.changed", null, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(editor.webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"302\"")
        shadowOf(Looper.getMainLooper()).idle()
        // The answer 302 gives currentPage 2, counting from 1.
        assertEquals(2, editor.currentPage)
    }

    /** Hears the restrictions that a page order passes on to the screens that keep them. */
    class RestrictionsHeard {
        /**
         * The last cmdRestrictionsLoaded event heard, or null if none came.
         */
        var event: CommandEvent? = null

        /**
         * EventBus calls onEventMainThread on the main thread, so idleUntil must run the looper
         * before it fires.
         */
        fun onEventMainThread(event: CommandEvent) {
            if (event.command == "cmdRestrictionsLoaded") this.event = event
        }
    }

    @Test
    fun thePageOrderOfARestrictedDesignPassesOnItsWholeLastModifiedTime() {
        val editor = openEditor()
        // The opened design is marked restricted, tied to template 77, with a modified time in
        // milliseconds that must come back whole.
        editor.project!!.isRestricted = true
        editor.project!!.templateId = "77"
        editor.project!!.modified = 1_734_500_000_000L
        // All its pages at hand, so the page order keeps it rather than reading it anew
        editor.project!!.pageCount = editor.project!!.pages.size
        // The company's template and what it lets the user change
        for ((path, json) in listOf("" to """{"id": 77, "name": "Brand flyer", "is_restricted": true}""", "/templatepermissions/me" to """{"function_change_page_order": true}""")) {
            // Each pair is posted to the backend replacement under the company's template path
            // with the test token: the template itself first, then the user's permissions on it.
            val body = json.toRequestBody("application/json".toMediaType())
            OkHttpClient().newCall(Request.Builder().url(baseUrl + "brand/companies/${AccountState.companyId()}/templates/77$path")
                .header("Authorization", "Bearer $token").post(body).build()).execute().close()
        }
        val heard = RestrictionsHeard()
        EventBus.getDefault().register(heard)
        try {
            PagesButtonClickListener(editor).onClick(null)
            editor.page().onEvent("editor.page.saved", null, null, null)
            assertTrue(idleUntil { heard.event != null })
        } finally {
            EventBus.getDefault().unregister(heard)
        }
        // The event's longValue must equal the modified time set above, all of its digits.
        assertEquals(1_734_500_000_000L, heard.event!!.longValue)
    }

    @Test
    fun aTextPickedInTheTextPanelGoesOnThePageAsANewText() {
        val editor = openEditor()
        // cmdTextChanged with fromBrandKit set carries the text picked in the text panel.
        CommandEvent("cmdTextChanged", "Grand opening", fromBrandKit = true).send()
        idleUntil { editor.sent().contains("'element', 'add'") }
        assertTrue(editor.sent(), editor.sent().contains("{type: \"text\"") && editor.sent().contains("Grand opening"))
        // The page answers the add with the new element's id as a quoted string, and the editor
        // then selects t9.
        shadowOf(editor.webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"t9\"")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.sent(), editor.sent().contains("\"select\"") && editor.sent().contains("\"t9\""))
    }

    @Test
    fun aBrandKitTextAddedToThePageIsPlacedByItsXAndY() {
        val editor = openEditor()
        // The text is added for a 1000 by 1000 canvas.
        AddLibraryTextToCanvas(editor, BrandKitText(JSONObject().put("content", "Grand opening")))(Size(1000f, 1000f))
        // Cutting after params: and dropping the closing }) leaves the JSON object of the sent
        // command's params.
        val position = JSONObject(editor.sent().substringAfter("params: ").removeSuffix("})")).getJSONObject("position")
        assertTrue("$position", position.has("x") && position.has("y"))
    }

    @Test
    fun aBrandKitTextThatThePageAddedUnderAQuotedIdIsSelected() {
        val editor = openEditor()
        // The done handler gets the page's answer as a quoted string, and the select command must
        // carry t9 with its quotes dropped.
        AddLibraryTextToCanvasDone(editor, JSONObject(), null)("\"t9\"")
        assertTrue(editor.sent(), editor.sent().contains("\"select\", {id: \"t9\"}"))
    }

    @Test
    fun aPhotoPickedInTheAddPopoversPhotoPanelGoesOnThePage() {
        val editor = openEditor()
        editor.findViewById<View>(R.id.ivEditorAddP).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        editor.findViewById<android.view.ViewGroup>(R.id.rlEditorView).findViewById<View>(R.id.llAddPhotos).performClick()
        val picker = find(editor, DevicePhotoPicker::class.java)
        val file = java.io.File(context.cacheDir, "dune.jpg")
        // A real 40 by 30 JPEG is written to the cache, so the picker is given a readable file.
        file.outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        picker.select(DeviceFile(android.net.Uri.fromFile(file), "dune.jpg"))
        idleUntil { editor.sent().contains("'element', 'add'") }
        // The picked photo goes on the page as base_64 data.
        assertTrue(editor.sent(), editor.sent().contains("'element', 'add'") && editor.sent().contains("base_64"))
    }

    @Test
    fun aShapePickedInTheShapePickerGoesOnThePage() {
        val editor = openEditor()
        // A shape element sent on the bus as the shape picker would; the add command must carry
        // its thumbnail, sh-3.png.
        val shape = EditorElement("sh-3", ElementType.shape).apply { url = baseUrl + "shapes/sh-3.svg"; thumbUrl = baseUrl + "shapes/sh-3.png"; size = Size(100, 100) }
        CommandEvent("cmdElementSelected", "ShapePicker", obj = shape).send()
        idleUntil { editor.sent().contains("'element', 'add'") }
        assertTrue(editor.sent(), editor.sent().contains("sh-3.png"))
    }

    @Test
    fun doneSavesThePageThenClosesTheEditor() {
        val editor = openEditor()
        editor.findViewById<View>(R.id.ivEditorDoneP).performClick()
        // Done sends save first, and the editor closes only after the page reports it saved.
        assertTrue(editor.sent(), editor.sent().contains("\"save\""))
        editor.page().onEvent("editor.page.saved", null, null, null)
        assertTrue(idleUntil { editor.isFinishing })
    }
}
