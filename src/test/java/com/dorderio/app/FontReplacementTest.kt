package com.dorderio.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.activity.PdfImportActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.fragments.ImportPdf
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.fragments.tour.SetupPlaceholdersFonts
import com.dorderio.app.model.Event
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfImportService
import com.solrelix.dorderio.R
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The fonts that the user picks: a PDF's missing fonts before its import, a placeholder's font in the account setup. */
@RunWith(RobolectricTestRunner::class)
class FontReplacementTest : SignedInRun() {

    /** The setup activities of the test: ended after it, so that their steps hear no later test's events. */
    private val setups = mutableListOf<ActivityController<AccountSetupActivity>>()

    /** The brand kits read in another test are another backend's: each test reads its own. */
    @Before
    fun forgetBrandKits() = BrandKitContext.entries.forEach { it.cachedAssets.clear() }

    @After
    fun endSetups() {
        setups.forEach { it.pause().stop().destroy() }
        forgetBrandKits()
    }

    private fun setup(): AccountSetupActivity = Robolectric.buildActivity(AccountSetupActivity::class.java).setup().also { setups += it }.get()

    /** Runs the PDF import that the program started last, as Android would (Robolectric only records it). */
    private fun runImport(activity: Activity) {
        var import: Intent? = null
        assertTrue(idleUntil {
            import = generateSequence { shadowOf(activity.application).nextStartedService }
                .firstOrNull { it.component?.className == PdfImportService::class.java.name && !it.hasExtra(NotificationService.EXTRA_CANCEL) }
            import != null
        })
        Robolectric.buildService(PdfImportService::class.java, import).create().startCommand(0, 1)
    }

    /** Picks the row [position] of the list dialog shown last, once it holds [count] rows. */
    private fun pickInLatestList(count: Int, position: Int) {
        var list: AlertDialog? = null
        assertTrue(idleUntil { list = ShadowDialog.getLatestDialog() as? AlertDialog; list?.isShowing == true && list?.listView?.adapter?.count == count })
        list!!.listView.performItemClick(null, position, position.toLong())
    }

    @Test
    fun aPdfWhoseFontsAreNotInItWaitsForTheirReplacementsThenImportsWithThem() {
        val main = main()
        main.replaceScreen(Screen.IMPORT_PDF.create(), R.id.container)
        val screen = find(main, ImportPdf::class.java) { it.view != null }
        val pdf = File(context.cacheDir, "flyer.pdf").apply { writeText("%PDF-1.4\n1 0 obj << /Type /Font /Subtype /TrueType /BaseFont /Festive >> endobj\n%%EOF") }
        Event("cmdFileSelected", id = screen.hashCode(), data = Uri.fromFile(pdf)).send(0L)
        runImport(main)

        val action = screen.requireView().findViewById<Button>(R.id.bAction)
        assertTrue(idleUntil { action.isShown && action.text == context.getString(R.string.replace_missing_fonts) })
        action.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(PdfImportActivity::class.java.name, opened.component!!.className)
        val replacing = Robolectric.buildActivity(PdfImportActivity::class.java, opened).setup()
        val fonts = replacing.get()
        val list = fonts.findViewById<RecyclerView>(R.id.rv)
        assertTrue(idleUntil { list.findViewById<TextView>(R.id.tvName)?.text == "Festive" })

        // A Google font for it: the stock fonts' list, whose pick goes into the brand kit.
        list.findViewById<View>(R.id.bReplaceWithGoogleFont).performClick()
        pickInLatestList(2, 0)
        runImport(main)
        assertTrue(idleUntil { shadowOf(main).nextStartedActivity?.component?.className == DesignEditorActivity::class.java.name })
        val designs = JSONObject(stored("brand/companies/0/designs")).getJSONArray("data")
        val design = (0 until designs.length()).map { designs.getJSONObject(it) }.single { it.getString("title") == "flyer" }
        assertEquals("Lato", JSONObject(design.getString("font_map")).getJSONObject("Festive").getString("family"))
        assertEquals("false", design.getString("swap_fonts"))
        assertTrue(fonts.isFinishing)
        replacing.pause().stop().destroy()
    }

    /** The setup's fonts step, loaded, in [setup]: its primary font's slot, tapped; without the brand kit's font list, the font's sources show. */
    private fun tapPrimaryFont(setup: AccountSetupActivity): ViewGroup {
        setup.showDialogScreen(DialogScreen.SETUP_PLACEHOLDERS_FONTS)
        val step = find(setup, SetupPlaceholdersFonts::class.java) {
            it.dialog?.isShowing == true && it.view?.findViewById<View>(R.id.progressMain)?.visibility == View.GONE
        }
        return step.requireView().findViewById<ViewGroup>(R.id.bPrimary).also { it.performClick() }
    }

    /** The brand kit's font [name], which the primary font's placeholder field points at. */
    private fun storedPrimaryFont(name: String): JSONObject {
        val kit = JSONArray(stored("brand/companies/dorderio/library/fonts"))
        val font = (0 until kit.length()).map { kit.getJSONObject(it) }.single { it.getString("name") == name }
        val field = JSONArray(stored("brand/companies/dorderio/library/contents")).getJSONObject(0)
        assertEquals("font_primary", field.getString("name"))
        assertEquals(font.getLong("id"), field.getLong("asset_id"))
        return font
    }

    @Test
    fun aPlaceholderFontPickedFromTheGoogleFontsIsStoredInTheBrandKitAndTheFieldPointsAtIt() {
        val setup = setup()
        val slot = tapPrimaryFont(setup)
        pickInLatestList(2, 0)
        pickInLatestList(2, 0)
        assertTrue(idleUntil { (slot.getChildAt(2) as TextView).text == "Lato" })
        assertEquals("fonts/Lato-Regular.ttf", storedPrimaryFont("Lato").getJSONArray("variants").getJSONObject(0).getString("url"))
    }

    @Test
    fun aPlaceholderFontUploadedFromAFileIsStoredUnderTheFamilyAndStyleOfItsName() {
        val setup = setup()
        val slot = tapPrimaryFont(setup)
        pickInLatestList(2, 1)
        val file = File(context.cacheDir, "Festive-Bold.ttf").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(setup).receiveResult(shadowOf(setup).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The main looper's clock moves on while waiting, so that the upload's delayed tasks run
        assertTrue(idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); (slot.getChildAt(2) as TextView).text == "Festive Bold" })
        val variant = storedPrimaryFont("Festive").getJSONArray("variants").getJSONObject(0)
        assertEquals("Bold", variant.getString("name"))
        assertTrue(variant.getString("url").endsWith(".ttf"))
    }
}
