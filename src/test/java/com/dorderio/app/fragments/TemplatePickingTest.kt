/*
 * Drives template picking and file conversion through the real activities and screens. The tests
 * seed the backend over HTTP or hand-build the intents and events the app would receive. They then
 * watch started activities and services, list contents, toasts and dialogs. runUntil is used where
 * delayed work needs the main looper's clock to move; idleUntil is used elsewhere.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.os.Looper
import android.view.View
import com.dorderio.app.Screen
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.FileStatus
import com.dorderio.app.model.GridTemplate
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.companyId
import com.solrelix.dorderio.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Picking templates and the conversions' follow-ups, through the program's own screens. */
@RunWith(RobolectricTestRunner::class)
class TemplatePickingTest : SignedInRun() {

    /** Runs the main thread, its clock moving on, until [done]. */
    private fun runUntil(done: () -> Boolean): Boolean {
        // Up to 200 rounds, each moving the main looper's clock by 50 ms, give the condition 10 s
        // of looper time. The 10 ms real sleep lets work on other threads move on between rounds.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(10)
        }
        // The condition never held within the rounds, and callers assert on this result.
        return false
    }

    @Test
    fun aCompanyTemplateIsReadAnewWhenItsPagesAreShownToAddOne() {
        // The back end holds the template with three pages; the page order knew it with one.
        val fresh = """{"id": 101, "name": "Spring sale", "format_id": 1, "pages": [{"id": 1011}, {"id": 1012}, {"id": 1013}]}"""
        // The three-page template is put on the backend directly, with the test's token, before
        // the screen opens.
        OkHttpClient().newCall(
            Request.Builder().url(baseUrl + "brand/companies/${companyId()}/templates/101")
                .header("Authorization", "Bearer $token").put(fresh.toRequestBody("application/json".toMediaType())).build()
        ).execute().close()
        val known = """{"id": 101, "name": "Spring sale", "format_id": 1, "pages": [{"id": 1011}]}"""
        // The intent hands the screen the one-page copy under argRestrictedTemplate, along with a
        // one-page project and the ADD_PAGE flow.
        val intent = Intent(context, PickTemplateActivity::class.java)
            .putExtra("index", -1)
            .putExtra("argProject", """{"id": "p1", "pages": [{"id": 1, "width": 1080, "height": 1080, "unit": "px"}]}""")
            .putExtra("argRestrictions", "{}")
            .putExtra("argRestrictedTemplate", known)
            .putExtra("argShowSet", true)
            .putExtra("argPickTemplateFlowType", PickTemplateFlow.ADD_PAGE)
        val activity = Robolectric.buildActivity(PickTemplateActivity::class.java, intent).setup().get()
        val templates = find(activity, Templates::class.java)
        // Three items and three pages can come only from the backend's copy, since the intent's
        // copy has one page.
        assertTrue(idleUntil { templates.items.count { it is RestrictedTemplate } == 3 })
        assertEquals(3, templates.restrictedTemplate!!.pages!!.size)
    }

    @Test
    fun aConversionThatWaitsOnTheUserGoesOnByItselfOnceTheFileIsReady() {
        // PdfBox-Android must be initialised with a context before documents are made.
        PDFBoxResourceLoader.init(context)
        val pdf = File(File(context.filesDir, "pdfs").apply { mkdirs() }, "two.pdf")
        // A PDF of two blank pages is written to filesDir/pdfs.
        PDDocument().use { doc -> repeat(2) { doc.addPage(PDPage()) }; doc.save(pdf) }
        val main = main()
        main.replaceScreen(Screen.CONVERT.create(), R.id.container)
        find(main, ConvertFiles::class.java) { it.view != null }
        // Drains the services already started, so the search below sees only those started after
        // the event.
        while (shadowOf(main.application).nextStartedService != null) Unit
        // As PdfConvertService tells it when the user still has a step to take on the file
        val status = FileStatus(
            "cmdPdfConvertSuccess", pdf.path, 0, indeterminate = false, finished = false,
            message = "two.pdf", action = FileAction.PDF_TO_JPG, processName = "PDF_TO_JPG"
        )
        Event("cmdPdfConvertSuccess", data = status).send(0L)
        var started: Intent? = null
        assertTrue(runUntil {
            // Each round pulls started services until one for PdfConvertService appears; all other
            // services are discarded.
            started = generateSequence { shadowOf(main.application).nextStartedService }
                .firstOrNull { it.component?.className == PdfConvertService::class.java.name }
            started != null
        })
        assertEquals(PdfConvertService.Action.PDF_TO_JPG.ordinal, started!!.getIntExtra("index", -1))
        // The follow-up must ask for both pages, by zero-based index.
        assertEquals(listOf(0, 1), started!!.getIntArrayExtra("PAGES")!!.toList())
    }

    /** The Create tab's templates of the Instagram post format, loaded. */
    private fun createTabTemplates(main: MainActivity): Templates {
        // Picks the format first; the list must hold a restricted template before it is returned.
        pickCreateTabFormat(main)
        val templates = find(main, Templates::class.java)
        assertTrue(idleUntil { templates.items.any { it is RestrictedTemplate } })
        return templates
    }

    @Test
    fun aPickedTemplateOpensInTheEditorOnTheDesignMadeOfIt() {
        val main = main()
        val templates = createTabTemplates(main)
        // The template with id 101 is the one later expected as the design's template_id.
        val position = templates.items.indexOfFirst { it is RestrictedTemplate && it.id == 101L }
        templates.onItemClick(position, View(main))
        var opened: Intent? = null
        // The format picked first opened its own templates' screen (a container activity) before.
        assertTrue(idleUntil { opened = shadowOf(main).nextStartedActivity?.takeUnless { it.component?.className == com.dorderio.core.activity.ContainerActivity::class.java.name }; opened != null })
        assertTrue(opened!!.component!!.className.endsWith("DesignEditorActivity"))
        // The design the back end made of the template, with its pages, is the one the editor opens.
        val designId = opened!!.getStringExtra("argProjectId")!!
        // The design is read back under the id the editor received.
        val design = JSONObject(stored("brand/designs/$designId"))
        assertEquals("101", design.getString("template_id"))
        assertEquals(1, design.getJSONArray("pages").length())
    }

    @Test
    fun theGridExtraOpensThePhotoGridsOfItsFirstPhotoCounts() {
        val main = main()
        pickCreateTabFormat(main)
        var opened: Intent? = null
        // The format pick starts a container activity, and its intent is reused to build it, so
        // the templates are read inside it.
        assertTrue(idleUntil { opened = shadowOf(main).nextStartedActivity; opened != null })
        val container = Robolectric.buildActivity(com.dorderio.core.activity.ContainerActivity::class.java, opened).setup().get()
        // Waits until the container's templates include a grid entry.
        val templates = find(container, Templates::class.java) { it.items.any { item -> item is GridTemplate } }
        templates.onItemClick(templates.items.indexOfFirst { it is GridTemplate }, View(container))
        val grids = find(container, GridTemplates::class.java) { it.items.isNotEmpty() }
        // The first page asks for grids of 1 to 3 photos: each count's rows, columns and their mixes, in order.
        assertEquals(listOf(1, 2, 2, 3, 3, 3, 3, 3, 3), grids.items.map { (it as GridTemplate).json.length() })
        // Read together, the two lists give each grid's slot count and its index within that
        // count: 1/1, then 2/1 and 2/2, then 3/1 through 3/6.
        assertEquals(listOf(1, 1, 2, 1, 2, 3, 4, 5, 6), grids.items.map { (it as GridTemplate).index })
        // Each thumbnail is drawn from its grid's slots.
        val thumbnail = (grids.items[2] as GridTemplate).getFile(grids.format!!, createDirs = false).readText()
        // The thumbnail must hold one gainsboro rect per slot, two here.
        assertEquals(2, Regex("<rect fill=\"gainsboro\" id=").findAll(thumbnail).count())
        // Scrolled to the end, the grids of 4 to 6 photos come after those shown.
        val first = grids.items.toList()
        grids.fetchItems(false)
        assertTrue(idleUntil { grids.items.any { (it as GridTemplate).json.length() == 4 } })
        // New grids are appended: the earlier items stay first and in order.
        assertEquals(first, grids.items.take(first.size))
        // Grids that cannot be fetched, the back end being gone, are told.
        backend.stop()
        // With the backend stopped, this fetch fails and must show the toast.
        grids.fetchItems(false)
        assertTrue(idleUntil { ShadowToast.showedToast(context.getString(R.string.could_not_fetch_templates)) })
    }

    @Test
    fun aDesignThatCannotBeMadeOfATemplateIsToldAndOffersSupport() {
        val main = main()
        val templates = createTabTemplates(main)
        // A template that the back end no longer holds
        val gone = RestrictedTemplate().apply { id = 999L; name = "Withdrawn" }
        // The screen is asked to make a design of a template the backend lacks.
        templates.load(0, gone)
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        // The dialog's text is read from android.R.id.message.
        val message = ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text
        assertTrue(message.contains("could not be made"))
    }
}
