/*
 * Tests the PDF tools against files built on the spot with PDFBox. makePdf writes a small PDF,
 * which may be filled, carry text or be locked. Each test opens it through Project, openDocument
 * or PspdfTools and checks page counts, sizes, drawn bitmaps, cache files, encryption or the share
 * intent. idleUntil runs the main looper between checks, so callbacks posted by background work
 * have run before the assertions read their results. The SettingsModePicker tests drive the
 * picker's setters and buttons and record what its listener reports.
 */
package com.dorderio.dynamic

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.handleRawPdf
import com.dorderio.app.utilities.loadPdfPageIntoView
import com.dorderio.app.utilities.openDocument
import com.pspdfkit.PSPDFKit
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.theming.ThemeMode
import com.solrelix.dorderio.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.common.PDStream
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The program's own PDF tools (PDFBox on the JVM), with the PDF SDK unlicensed. */
@RunWith(RobolectricTestRunner::class)
class PdfToolsTest {
    /**
     * Read on each use, so it always refers to the application Robolectric made for the running
     * test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** A PDF of [pages] pages of 200 by 300 points, the first one filled (or, with [text], each showing it in Helvetica, not embedded); locked with [password] when given. */
    private fun makePdf(pages: Int, password: String? = null, text: String? = null): File {
        // Gives PDFBox-Android the context it loads its resources through, before the first
        // PDDocument is built.
        PDFBoxResourceLoader.init(context)
        // Every call writes the same pdfs/made.pdf, so a second call in one test replaces the
        // first file; mkdirs creates the folder on first use.
        val file = File(File(context.filesDir, "pdfs").apply { mkdirs() }, "made.pdf")
        // use closes the document after saving, also when save throws.
        PDDocument().use { doc ->
            repeat(pages) { index ->
                val page = PDPage(PDRectangle(200f, 300f))
                doc.addPage(page)
                if (text != null) {
                    // Helvetica only named, as office programs write it: the reader brings its metrics and glyphs.
                    val font = COSDictionary().apply { setName(COSName.TYPE, "Font"); setName(COSName.SUBTYPE, "Type1"); setName(COSName.BASE_FONT, "Helvetica") }
                    // The resources map the name F1 to the font dictionary, and the content
                    // stream's Tf operator looks the font up by that name.
                    page.resources = PDResources(COSDictionary().apply { setItem(COSName.FONT, COSDictionary().apply { setItem("F1", font) }) })
                    // For text "Hello" the stream sets F1 at size 40, moves to x 10, y 150 and
                    // shows the string; only pages built with text take this branch.
                    page.setContents(PDStream(doc, "BT /F1 40 Tf 10 150 Td ($text) Tj ET".byteInputStream()))
                } else if (index == 0) PDPageContentStream(doc, page).use { content ->
                    content.setNonStrokingColor(255, 0, 0)
                    // Only page 0 is filled, in red over its whole 200 by 300 box; with no text
                    // the other pages stay empty.
                    content.addRect(0f, 0f, 200f, 300f)
                    content.fill()
                }
            }
            // The same password serves as owner and user password, so opening the saved file
            // without it throws InvalidPasswordException, as the save tests check.
            if (password != null) doc.protect(StandardProtectionPolicy(password, password, AccessPermission()))
            doc.save(file)
        }
        return file
    }

    /**
     * Up to 400 rounds of running queued main-looper tasks, checking done and sleeping 25 ms,
     * which is about ten seconds of sleep in all. It returns nothing on timeout, so each caller
     * checks the awaited value itself afterwards.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun aPdfMadeHereOpensWithItsPagesAndDrawsThem() {
        // A plain FragmentActivity built through setup, as the host that loadPages and
        // loadPdfPageIntoView are called on.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pdf = makePdf(3)
        var loaded: Project? = null
        Project.forFile(pdf.path).loadPages(activity) { loaded = it }

        // loaded is read right after loadPages with no waiting, so the test relies on the callback
        // having run before loadPages returns.
        val project = loaded!!
        assertEquals(3, project.pageCount())
        // A tolerance of 0.5 absorbs rounding in the page sizes, which are read as doubles.
        assertEquals(200.0, project.pages[0].width, 0.5)
        assertEquals(300.0, project.pages[0].height, 0.5)

        // The page's picture is drawn into the cache, then handed to the view (fading in, as just drawn).
        var fades: Boolean? = null
        // The callback's second argument says whether the image should fade in; fades stays null
        // until the callback runs, and that is what idleUntil waits on.
        activity.loadPdfPageIntoView(project, 0, ImageView(activity), RenderSize.SMALL, true) { _, fade -> fades = fade }
        idleUntil { fades != null }
        assertEquals(true, fades)
        // The cache name is the hash of the PDF's absolute path, the page index and the render
        // size. A hash of 12345 gives pdf_pages/12345_0_SMALL.png.
        assertTrue(File(File(activity.cacheDir, "pdf_pages"), "${pdf.absolutePath.hashCode()}_0_SMALL.png").exists())

        // The same tools draw a page at the size asked for.
        val page = com.dorderio.dynamic.openDocument(activity, pdf, "", cacheThumbnails = false)!!.use { it.renderPage(0, 120, 180, false) }!!
        // The page comes from the fully qualified com.dorderio.dynamic.openDocument, which differs
        // from the imported extension of the same name, with thumbnail caching off. renderPage
        // draws page 0 at exactly 120 by 180, so the bitmap takes the asked size rather than the
        // page's 200 by 300.
        assertEquals(120, page.width)
        assertEquals(180, page.height)
    }

    @Test
    fun aPageWhoseTextIsInAStandardFontThatThePdfDoesNotEmbedIsDrawn() {
        val pdf = makePdf(2, text = "Hello")
        // PDFBox reads Helvetica's metrics, glyph names and stand-in font from the app's assets, merged from its AAR.
        val page = com.dorderio.dynamic.openDocument(context, pdf, "", cacheThumbnails = false)!!.use { it.renderPage(0, 100, 150, false) }!!
        // 100 by 150 keeps the page's 2:3 shape. The check shows that rendering a text page with a
        // non-embedded font returned a bitmap rather than failing.
        assertEquals(100 to 150, page.width to page.height)
    }

    /**
     * runBlocking<Unit> makes the test return Unit, as JUnit needs, even though its last
     * expression, assertThrows, returns a value.
     */
    @Test
    fun savingWritesAPdfThatPdfBoxReadsBackUnlocked() = runBlocking<Unit> {
        val pdf = makePdf(2, password = "secret")

        // with(PspdfTools) brings its save extension into scope on context. The source is opened
        // with "secret", and setPassword false with a null newPassword asks for a copy without a
        // password.
        val saved = with(PspdfTools) {
            context.save(
                pdf, "secret", null, newPassword = null, setPassword = false, unlock = false, secure = false,
                flattenAnnotations = false, flattenRedactions = false, flattenForms = false, pages = null,
                forExport = true, forSharing = true, forConversion = false, forImport = false, prefs = defaultPrefs
            )
        }!!

        // The result is a new file, which leaves the locked source in place for the last check.
        assertNotEquals(pdf, saved)
        PDDocument.load(saved).use { document ->
            assertFalse(document.isEncrypted)
            assertEquals(2, document.numberOfPages)
        }
        // The original still needs its password, so saving did not touch it.
        assertThrows(InvalidPasswordException::class.java) { PDDocument.load(pdf).close() }
    }

    @Test
    fun anUnlicensedSdkLeavesPdfsToTheProgramsOwnTools() = runBlocking<Unit> {
        // FileProvider keeps the folders of the first application that asked it; each test's application has its own.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val pdf = makePdf(1)

        // With no licence, initialising the SDK reports false even when it waits for the result,
        // and every capability checked after it is off.
        assertFalse(with(PspdfTools) { context.initPspdfKit(blocking = true) })
        assertFalse(PSPDFKit.isInitialized())
        assertFalse(PspdfTools.canAnnotate())
        assertFalse(PspdfTools.canCreatePdf())

        // The imported openDocument extension picks the document type, and here it returns the
        // PDFBox one.
        val document = context.openDocument(pdf, "", null)
        assertTrue(document is PdfBoxDocument)
        assertEquals(1, document!!.pageCount())
        document.close()

        // Without a licence to create PDFs, the work of saving is left undone: the file comes back as it is.
        assertSame(pdf, savePdfWork(context, pdf, true, false, false, null, false, false, null, false, defaultPrefs, "", null))
    }

    @Test
    fun theSettingsModePickerReportsThePicksAndLocksTheLayoutWhileContinuous() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picker = SettingsModePicker(activity)
        val picked = mutableListOf<Any>()
        // Every callback appends to picked in arrival order, so the equality check later covers
        // both which callbacks fired and their order.
        picker.setOnModeChangedListener(object : SettingsModePicker.OnModeChangedListener {
            override fun onTransitionModeChanged(scrollMode: PageScrollMode) { picked += scrollMode }
            override fun onScrollDirectionChanged(scrollDirection: PageScrollDirection) { picked += scrollDirection }
            override fun onLayoutModeChanged(layoutMode: PageLayoutMode) { picked += layoutMode }
            override fun onThemeModeChanged(themeMode: ThemeMode) { picked += themeMode }
            override fun onScreenTimeoutChanged(screenTimeoutMillis: Long) { picked += screenTimeoutMillis }
            override fun onUseStylusChanged(useStylus: Boolean) { picked += useStylus }
        })
        // What the viewer shows now is set silently.
        picker.setTransitionMode(PageScrollMode.PER_PAGE)
        picker.setPageLayoutMode(PageLayoutMode.DOUBLE)
        // Neither setter above reached the listener, because setting the current mode reports
        // nothing.
        assertTrue(picked.isEmpty())

        picker.findViewById<View>(R.id.pspdf__layout_single_button).performClick()
        // Single is clicked first, then continuous, which gives the expected order SINGLE then
        // CONTINUOUS.
        picker.findViewById<View>(R.id.pspdf__transition_continuous_button).performClick()

        assertEquals(listOf<Any>(PageLayoutMode.SINGLE, PageScrollMode.CONTINUOUS), picked)
        // While continuous, the single button is disabled and auto is shown as active, so the
        // layout is locked.
        assertFalse(picker.findViewById<View>(R.id.pspdf__layout_single_button).isEnabled)
        assertTrue(picker.findViewById<View>(R.id.pspdf__layout_auto_button).isActivated)
    }

    @Test
    fun theSettingsModePickerShowsThePickedLayoutAgainAfterContinuous() {
        val picker = SettingsModePicker(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        picker.setTransitionMode(PageScrollMode.PER_PAGE)
        picker.setPageLayoutMode(PageLayoutMode.SINGLE)
        picker.setTransitionMode(PageScrollMode.CONTINUOUS)
        // The sequence is per page, single, continuous and back to per page.
        picker.setTransitionMode(PageScrollMode.PER_PAGE)

        // The single layout picked before continuous is shown as active again, and auto no longer
        // is.
        assertTrue(picker.findViewById<View>(R.id.pspdf__layout_single_button).isActivated)
        assertFalse(picker.findViewById<View>(R.id.pspdf__layout_auto_button).isActivated)
    }

    /**
     * A bare subclass of ContainerActivity for Robolectric to build as the host of the raw-PDF
     * sheet; it adds no members.
     */
    class Host : com.dorderio.core.activity.ContainerActivity()

    @Test
    fun theRawPdfSheetSharesThePdfAsItIs() {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val pdf = makePdf(3)
        activity.handleRawPdf(Project.forFile(pdf.path))
        var sheet: com.dorderio.app.utilities.ExportRawPdf? = null
        /**
         * The sheet is attached asynchronously, so the loop waits until it is in the fragment
         * manager and has a view before its share button is pressed.
         */
        idleUntil { sheet = activity.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.utilities.ExportRawPdf>().firstOrNull(); sheet?.view != null }
        sheet!!.requireView().findViewById<View>(R.id.bShare).performClick()

        var chooser: android.content.Intent? = null
        /**
         * nextStartedActivity removes each intent it returns; the first one started is kept as the
         * chooser, whose EXTRA_INTENT holds the actual share.
         */
        idleUntil { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        val share = chooser!!.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", share.type)
        /**
         * The stream URI's last segment is the file name in cache/shared_pdfs, where the copy is
         * loaded and found to keep all 3 pages.
         */
        val uri = share.getParcelableExtra<android.net.Uri>(android.content.Intent.EXTRA_STREAM)!!
        // The shared copy lies in the cache's shared PDFs, under the name the URI gives.
        PDDocument.load(File(File(context.cacheDir, "shared_pdfs"), uri.lastPathSegment!!)).use { assertEquals(3, it.numberOfPages) }
    }

    @Test
    fun savingWithAPasswordSetWritesAProtectedPdf() = runBlocking<Unit> {
        val pdf = makePdf(2)
        val target = File(context.cacheDir, "saved.pdf")
        // saveDocument takes positional flags: the password "pw" with the first flag true writes a
        // protected copy.
        context.openDocument(pdf, "", null)!!.use { document ->
            document.saveDocument(target, null, "pw", true, false, false, false, false, null, false, false)
        }
        assertThrows(InvalidPasswordException::class.java) { PDDocument.load(target).close() }
        // The copy opens with "pw" and still has the source's 2 pages.
        PDDocument.load(target, "pw").use { assertEquals(2, it.numberOfPages) }
    }

    @Test
    fun savingASecuredCopyKeepsThePassword() = runBlocking<Unit> {
        val pdf = makePdf(2, password = "pw")
        val target = File(context.cacheDir, "secured.pdf")
        // The source is locked with "pw", so it must be opened with it. The second flag, true
        // here, asks for a secured copy, which must still refuse to load without the password.
        context.openDocument(pdf, "pw", null)!!.use { document ->
            document.saveDocument(target, null, "pw", false, true, false, false, false, null, false, false)
        }
        assertThrows(InvalidPasswordException::class.java) { PDDocument.load(target).close() }
    }
}
