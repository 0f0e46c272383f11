/*
 * Exercises the Convert, Import PDF and friend profile screens inside a signed-in main screen,
 * opening each with replaceScreen. A file pick is imitated by sending a cmdFileSelected or
 * cmdFilesSelected event whose id is the screen's hashCode. The services the screens start are
 * only recorded by Robolectric, so runNextStarted or buildService runs them by hand, in the order
 * the screen starts them. Results are read back from files in the download or PDF folder, or from
 * what stored reports for a back-end path. Test PDFs are written with desktop PDFBox and some are
 * read back with the Android port.
 */
package com.dorderio.app.fragments

import android.Manifest
import android.app.Service
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.network.PdfImportService
import org.json.JSONObject
import org.robolectric.Robolectric
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfMergeService
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.downloadFolder
import com.dorderio.app.utilities.pdfFolder
import com.dorderio.app.utilities.saveAccount
import com.dorderio.app.utilities.storedAccount
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.awt.image.BufferedImage
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import java.io.File
import java.time.Duration
import java.util.zip.ZipInputStream
import javax.imageio.ImageIO
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.dorderio.app.Screen
import com.dorderio.app.SignedInRun
import com.dorderio.core.util.putArgs
import com.solrelix.dorderio.R
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Jobs of the import, conversion and follow screens, met where a user meets them. */
@RunWith(RobolectricTestRunner::class)
class ImportAndFollowTest : SignedInRun() {

    /**
     * Runs before every test, so no cached entry from an earlier test's application can map file
     * URIs to folders that no longer belong to the current one.
     */
    @Before
    fun freshFileProvider() {
        // FileProvider keeps the folders of the first application that asked it; each test's application has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** The Convert screen, opened in [main] as the program opens a screen. */
    private fun convertScreen(main: MainActivity): ConvertFiles {
        main.replaceScreen(Screen.CONVERT.create(), R.id.container)
        // Waits until the screen has a view, since replaceScreen commits the fragment
        // asynchronously.
        return find(main, ConvertFiles::class.java) { it.view != null }
    }

    /**
     * A PDF [name] in the cache with a page of each of [sizes], each with its line of [text] (in
     * Helvetica, not embedded) or the picture [photo], when given.
     */
    private fun pdf(name: String, vararg sizes: PDRectangle, text: List<String> = emptyList(), photo: BufferedImage? = null): File = File(context.cacheDir, name).also { file ->
        PDFBoxResourceLoader.init(context)
        // Written fully qualified because the imported PDDocument is the Android PDFBox port; this
        // one is desktop PDFBox, matching the page and font classes used below.
        org.apache.pdfbox.pdmodel.PDDocument().use { document ->
            sizes.forEachIndexed { index, size ->
                val page = PDPage(size).also { document.addPage(it) }
                // Each page gets its own content stream, closed by use before the next page and
                // before save; the photo is drawn first, so any text lies on top of it, and it is
                // stretched over the whole page.
                PDPageContentStream(document, page).use { content ->
                    photo?.let { content.drawImage(LosslessFactory.createFromImage(document, it), 0f, 0f, size.width, size.height) }
                    // Text is matched by page index; pages past the end of text get none.
                    text.getOrNull(index)?.let { line ->
                        content.beginText()
                        content.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 14f)
                        // PDF coordinates start at the bottom left, so the line begins 40 points
                        // from the left edge and 60 points below the top.
                        content.newLineAtOffset(40f, size.height - 60f)
                        content.showText(line)
                        content.endText()
                    }
                }
            }
            document.save(file)
        }
    }

    /** The pictures in the zip [file], with their names. */
    private fun pictures(file: File) = ZipInputStream(file.inputStream()).use { zip ->
        generateSequence { zip.nextEntry }.map { it.name to ImageIO.read(zip.readBytes().inputStream()) }.toList()
    }

    /** Runs the next service of [type] that the program starts (Robolectric records it without running it), as Android would. */
    private fun <T : Service> runNextStarted(type: Class<T>) {
        var started: Intent? = null
        assertTrue(idleUntil {
            // Each poll advances the main looper's clock by 100 ms, so work posted with a delay
            // also runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Drains the recorded started services, skipping other services and intents carrying
            // EXTRA_CANCEL; skipped intents are consumed and not seen by later calls.
            started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .firstOrNull { it.component?.className == type.name && !it.hasExtra(NotificationService.EXTRA_CANCEL) }
            started != null
        })
        // Flags 0 and start id 1, one command delivered to a freshly created service.
        Robolectric.buildService(type, started).create().startCommand(0, 1)
    }

    @Test
    fun aPendingFollowRequestIsTakenBackAfterTheUserConfirms() {
        val main = main()
        val friend = Screen.FRIEND_PROJECTS.create()
        putArgs(friend, "item" to "2000", "argInt" to 2)
        main.replaceScreen(friend, R.id.container)
        val screen = find(main, FriendProjects::class.java) { it.view != null }
        // Waits for the screen's loading to settle before its follow status is overwritten by
        // hand.
        idleUntil { screen.isIdle() }
        // The tap's behaviour depends on followStatus, which is set directly here instead of
        // coming from the back-end.
        screen.followStatus = 2
        screen.requireView().findViewById<View>(R.id.bProfileAction).performClick()
        var dialog: AlertDialog? = null
        assertTrue(idleUntil { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true })
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Only after the confirmation does the status change to 1 and the removal reach the
        // back-end with the friend id 2000 from the screen's arguments.
        assertTrue(idleUntil { screen.followStatus == 1 })
        assertTrue(stored("friends/remove").contains("2000"))
    }

    @Test
    fun pdfsPickedToMergeAreCopiedIntoTheAppAndMergedInTheirOrder() {
        val main = main()
        val convert = convertScreen(main)
        // Tells the screen which action the coming pick is for, before the pick event arrives.
        convert.requestFileForConversion(PdfConvertService.Action.MERGE_PDF)
        // The files only carry a PDF header line; the test checks where they are copied and in
        // what order, not the merge result.
        val picked = listOf("first.pdf", "second.pdf").map { name ->
            Uri.fromFile(File(context.cacheDir, name).apply { writeText("%PDF-1.4 $name") })
        }
        // The event's id is the screen's hashCode, which addresses the pick to this Convert
        // screen.
        Event("cmdFilesSelected", id = convert.hashCode(), data = picked).send(0L)
        var merge: Intent? = null
        assertTrue(idleUntil {
            merge = generateSequence { shadowOf(main.application).nextStartedService }
                .firstOrNull { it.component?.className == PdfMergeService::class.java.name }
            merge != null
        })
        val paths = merge!!.getStringArrayExtra(PdfMergeService.EXTRA_PATHS)!!.map { File(it) }
        assertEquals(listOf("first.pdf", "second.pdf"), paths.map { it.name })
        // Every path points to an existing copy directly inside pdfFolder, not to the picked files
        // in the cache.
        assertTrue(paths.all { it.exists() && it.parentFile == pdfFolder(context) })
    }

    @Test
    fun aPdfOfThreePagesSplitOnTheConvertScreenGivesItsPages() {
        val main = main()
        val convert = convertScreen(main)
        convert.requestFileForConversion(PdfConvertService.Action.SPLIT_PDF)
        // A5, A4, A5: different neighbouring sizes, so a dropped or reordered page shows in the
        // comparison.
        val sizes = listOf(PDRectangle.A5, PDRectangle.A4, PDRectangle.A5)
        Event("cmdFileSelected", id = convert.hashCode(), data = Uri.fromFile(pdf("booklet.pdf", *sizes.toTypedArray()))).send(0L)
        // The picked PDF is read on the device; the screen then splits off its pages (all of them), which are exported.
        runNextStarted(PdfConvertService::class.java)
        // The screen starts a second conversion after the first one runs, so the same service type
        // is run twice.
        runNextStarted(PdfConvertService::class.java)
        runNextStarted(PdfExportService::class.java)
        // The progress text shows the finished file's name once the export is done.
        assertTrue(idleUntil { convert.progressTextView?.text?.toString() == "booklet.pdf" })
        PDDocument.load(File(context.downloadFolder(), "booklet.pdf")).use { split ->
            assertEquals(sizes.map { it.width.roundToInt() to it.height.roundToInt() }, split.pages.map { it.mediaBox.width.roundToInt() to it.mediaBox.height.roundToInt() })
        }
    }

    @Test
    fun twoPagesExportedAsPngAreTwoPicturesOfThosePagesProportions() {
        val main = main()
        val convert = convertScreen(main)
        // A landscape A5 and a portrait A4, so the two pictures should have clearly different
        // aspect ratios.
        val sizes = listOf(PDRectangle(PDRectangle.A5.height, PDRectangle.A5.width), PDRectangle.A4)
        val project = Project.forFile(pdf("two.pdf", *sizes.toTypedArray()).path)
        // The pages picked of a PDF on the device go to the export as the PDF viewer's page picker sends them.
        Robolectric.buildService(PdfExportService::class.java, PdfExportService.newIntent(main, project, project.filePath(), project.title, ExportFormat.PNG, intArrayOf(0, 1)))
            .create().startCommand(0, 1)
        assertTrue(idleUntil { convert.progressTextView?.text?.toString() == "two.png.zip" })
        val pictures = pictures(File(context.downloadFolder(), "two.png.zip")).map { it.second }
        assertEquals(2, pictures.size)
        // Pixel sizes depend on render resolution, so only height/width is compared, within 0.01;
        // an A4 page gives about 842/595 ≈ 1.41, the landscape A5 about 0.71.
        sizes.zip(pictures).forEach { (page, picture) -> assertEquals(page.height / page.width, picture.height.toFloat() / picture.width, 0.01f) }
    }

    /**
     * Converts [picked] with the Convert screen's [action], as a user with a plan picks both there;
     * the downloaded file, whose name ends with [ending].
     */
    private fun converted(main: MainActivity, action: PdfConvertService.Action, picked: File, ending: String): File {
        // Requires a stored account; the plan is set in it and saved before the screen opens, and
        // the storage permissions are granted as a user would.
        saveAccount(storedAccount!!.put("plan", "business"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val convert = convertScreen(main)
        // The action is chosen by its index in the screen's items, as a tap on its row.
        convert.selectItem(convert.items.indexOf(action))
        Event("cmdFileSelected", id = convert.hashCode(), data = Uri.fromFile(picked)).send(0L)
        // The PDF is uploaded; its conversion is then downloaded (for pictures of several pages, once the screen goes on with it).
        runNextStarted(PdfConvertService::class.java)
        runNextStarted(PdfExportService::class.java)
        var name = ""
        assertTrue(idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Read anew on every poll, because the text can show other names before the downloaded
            // file's.
            name = convert.progressTextView?.text?.toString().orEmpty()
            name.endsWith(ending)
        })
        // The download folder holds the file under the name shown by the progress text.
        return File(context.downloadFolder(), name)
    }

    @Test
    fun aTwoPagePdfConvertedOnTheConvertScreenGivesPicturesOfItsPagesAndAWordFileOfItsText() {
        val main = main()
        val sizes = listOf(PDRectangle.A4, PDRectangle(PDRectangle.A5.height, PDRectangle.A5.width))
        val picked = pdf("letter.pdf", *sizes.toTypedArray(), text = listOf("Dear members,", "See you at the harbour"))
        for (format in listOf("jpg", "png")) {
            // Runs the PDF_TO_JPG and then the PDF_TO_PNG action on the same PDF; each gives a zip
            // named after it, such as letter.jpg.zip.
            val pictures = pictures(converted(main, PdfConvertService.Action.valueOf("PDF_TO_" + format.uppercase()), picked, "letter.$format.zip"))
            assertEquals(sizes.size, pictures.size)
            sizes.zip(pictures).forEach { (page, picture) ->
                assertTrue(picture.first.endsWith(".$format"))
                assertEquals(page.height / page.width, picture.second.height.toFloat() / picture.second.width, 0.01f)
            }
        }
        val word = converted(main, PdfConvertService.Action.PDF_TO_DOC, picked, ".doc").readText()
        // The Word result is checked as RTF text that starts with the RTF header and holds both
        // pages' lines.
        assertTrue(word.startsWith("{\\rtf1") && word.contains("Dear members,") && word.contains("See you at the harbour"))
    }

    @Test
    fun aPdfWithAPhotoCompressedOnTheConvertScreenIsTheSamePagesSmaller() {
        // A fixed seed gives the same photo on every run.
        val random = java.util.Random(7)
        val photo = BufferedImage(1000, 750, BufferedImage.TYPE_INT_RGB).apply {
            // Red grows with x, green with y, and blue is random from 0 to 63; at x = 500 of 1000,
            // for example, red is 500 * 255 / 1000 = 127.
            for (x in 0 until width) for (y in 0 until height) setRGB(x, y, (x * 255 / width shl 16) + (y * 255 / height shl 8) + random.nextInt(64))
        }
        val sizes = listOf(PDRectangle.A4, PDRectangle.A5)
        val picked = pdf("harbour.pdf", *sizes.toTypedArray(), photo = photo)
        val small = converted(main(), PdfConvertService.Action.SHRINK_PDF, picked, "mini-harbour.pdf")
        // The shrunk file must be smaller than the picked one while keeping every page at its
        // size.
        assertTrue(small.length() < picked.length())
        Loader.loadPDF(small).use { pdf ->
            assertEquals(sizes.map { it.width.roundToInt() to it.height.roundToInt() }, pdf.pages.map { it.mediaBox.width.roundToInt() to it.mediaBox.height.roundToInt() })
        }
    }

    @Test
    fun aPickedPdfIsImportedAsADesignThatThenOpensInTheEditor() {
        val main = main()
        main.replaceScreen(Screen.IMPORT_PDF.create(), R.id.container)
        val screen = find(main, ImportPdf::class.java) { it.view != null }
        // Only a PDF header line; the test follows the import into the editor and does not check
        // the file's contents.
        val pdf = Uri.fromFile(File(context.cacheDir, "menu.pdf").apply { writeText("%PDF-1.4 menu") })
        Event("cmdFileSelected", id = screen.hashCode(), data = pdf).send(0L)
        var import: Intent? = null
        assertTrue(idleUntil {
            import = generateSequence { shadowOf(main.application).nextStartedService }
                .firstOrNull { it.component?.className == PdfImportService::class.java.name }
            import != null
        })
        // Robolectric records a started service without running it: it runs here as Android would run it.
        Robolectric.buildService(PdfImportService::class.java, import).create().startCommand(0, 1)
        var editor: Intent? = null
        assertTrue(idleUntil {
            // Only an intent for DesignEditorActivity counts; other started activities are passed
            // over.
            editor = shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == DesignEditorActivity::class.java.name }
            editor != null
        })
        val designs = JSONObject(stored("brand/companies/0/designs")).getJSONArray("data")
        // Exactly one stored design must be titled menu, the picked file's name without its
        // extension.
        val design = (0 until designs.length()).map { designs.getJSONObject(it) }.single { it.getString("title") == "menu" }
        // The editor is opened on the design the import created.
        assertEquals(design.getString("id"), editor!!.getStringExtra("argProjectId"))
        // After the import, the screen's action button reads Edit.
        assertEquals(context.getString(R.string.edit), screen.requireView().findViewById<Button>(R.id.bAction).text)
    }
}
