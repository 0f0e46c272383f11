/*
 * Builds a blank three-page PDF in the app's pdfs folder and previews it from My projects. It then
 * follows the ViewerActivity intent that the preview starts into a real viewer. There it waits
 * until the overview lists three pages, a first-page image is in the pdf_pages cache and the first
 * row's image view has a drawable.
 */
package com.dorderio.dynamic

import android.widget.ImageView
import com.dorderio.app.BottomTab
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.fragments.create.ViewerOverview
import com.dorderio.app.model.Project
import com.solrelix.dorderio.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A PDF's preview in My projects shows its pages, drawn by the program's own PDF tools. */
@RunWith(RobolectricTestRunner::class)
class PdfViewerTest : SignedInRun() {
    @Test
    fun aPdfPreviewedFromMyProjectsShowsItsPagesDrawnInTheViewer() {
        // Needed before PDFBox builds the document below.
        PDFBoxResourceLoader.init(context)
        val pdf = File(File(context.filesDir, "pdfs").apply { mkdirs() }, "Flyer.pdf")
        // Pages are added with no content, so the test checks that pages are drawn at all, not
        // what they show.
        PDDocument().use { doc -> repeat(3) { doc.addPage(PDPage(PDRectangle(200f, 300f))) }; doc.save(pdf) }
        val main = main()

        // My projects' preview press on the device's PDF.
        main.bottomTabs.getTabAt(main.tabs.indexOf(BottomTab.PROJECTS))!!.select()
        // previewItem is called directly with a Project made from the file's path, not through a
        // row tap.
        find(main, UserProjects::class.java) { it.view != null }.previewItem(Project.forFile(pdf.path))

        var opened: android.content.Intent? = null
        // Each call of nextStartedActivity removes one intent, so activities other than the viewer
        // are dropped one per round until the viewer's intent turns up.
        assertTrue(idleUntil { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == ViewerActivity::class.java.name }?.also { opened = it } != null })
        val viewer = Robolectric.buildActivity(ViewerActivity::class.java, opened).setup().get()
        val overview = find(viewer, ViewerOverview::class.java) { it.view != null }
        assertTrue(idleUntil { overview.items.size == 3 })
        // The first page's picture is drawn by the program's own PDF tools and shown.
        assertTrue(idleUntil { File(viewer.cacheDir, "pdf_pages").listFiles().orEmpty().any { it.name.startsWith("${pdf.absolutePath.hashCode()}_0_") } })
        // Row 0 of the overview holds the first page, whose cached image was just confirmed.
        val page = overview.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivPage)
        assertTrue(idleUntil { page.drawable != null })
    }
}
