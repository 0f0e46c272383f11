package com.dorderio.app.utilities

import android.content.Context
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Page
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.picasso
import com.squareup.picasso.RequestCreator
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The previews of the project cells: how big they are drawn in a list's columns, and the first page
// of a PDF on the device rendered as a picture.

/** Whether the PDF list tells of each file whether it is on the device only or uploaded: in the PDF editor app. */
fun showsFileStatus(): Boolean = isPdfEditorApp()

/** Whether PDFs that the user opens go into his projects by themselves (his setting, on by default). */
fun autoImportsFiles(): Boolean = userPrefs.getBoolean("prefsKeyAutoImportFiles", true)

/** Whether the project cells hide their video icon: in the PDF editor app, which makes no videos. */
fun hideVideoIcons(): Boolean = isPdfEditorApp()

/** The width of one column of the list's grid, less [spacing] on each side. */
private fun Recycler<*>.columnWidth(spacing: Int): Int {
    val list = recyclerView
    val width = (list.width.takeIf { it > 0 } ?: list.resources.displayMetrics.widthPixels) - list.paddingLeft - list.paddingRight
    return (width / spanCount().coerceAtLeast(1) - 2 * spacing).coerceAtLeast(1)
}

/** [maxSize] scaled to fill a column of the list; a square column cell for an unknown size. */
fun Recycler<*>.maxPreviewSize(maxSize: Size, spacing: Int): Size {
    val width = columnWidth(spacing).toFloat()
    if (maxSize.width <= 0f || maxSize.height <= 0f) return Size(width, width)
    return Size(width, maxSize.height * width / maxSize.width)
}

/** Loads the picture at the size of [size] scaled to a column of [recycler]; that size. */
fun RequestCreator.fitPreview(size: Size, recycler: Recycler<*>, spacing: Int): Size {
    val fitted = recycler.maxPreviewSize(size, spacing)
    resize(fitted.width.toInt().coerceAtLeast(1), fitted.height.toInt().coerceAtLeast(1))
    return fitted
}

/** Loads a rendered PDF [page] at a column's size; a page already rendered ([downloaded]) shows without fading in. */
fun RequestCreator.fitPagePreview(page: Page, recycler: Recycler<*>, spacing: Int, downloaded: Boolean): Size {
    if (downloaded) noFade()
    return fitPreview(Size(page.width, page.height), recycler, spacing)
}

/**
 * Loads the preview of [project] at a column's size: the size of [sourceSize] (the picture that
 * came) when known, else that of its first page. A preview still being made ([previewPending]) is
 * not kept in the memory cache, so that the new one shows.
 */
fun RequestCreator.fitProjectPreview(project: Project, recycler: Recycler<*>, spacing: Int, previewPending: Boolean, sourceSize: Size? = null): Size {
    if (previewPending) memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
    val first = project.pages.firstOrNull()
    val size = sourceSize?.takeIf { it.width > 0f && it.height > 0f } ?: first?.let { Size(it.width, it.height) } ?: Size(0f, 0f)
    return fitPreview(size, recycler, spacing)
}

/** The renders of first pages that are under way, by project identifier. */
private val pdfPreviewJobs = ConcurrentHashMap<String, Job>()

/** Stops rendering the preview of [project]. */
fun cancelPdfPreview(project: Project) {
    pdfPreviewJobs.remove(project.identifier())?.cancel()
}

/**
 * Shows the first page of the PDF of [project] on the device in [imageView]: it is rendered once
 * into the cache folder; [modify] adjusts the request, told whether the render was there already.
 */
fun ToolbarActivity.loadPdfPreview(project: Project, imageView: ImageView, modify: (RequestCreator, Boolean) -> Unit) {
    val key = project.identifier()
    val path = project.filePath.ifEmpty { project.localPath }
    val preview = File(cacheDir, "pdf_preview_${key.hashCode()}_${File(path).lastModified()}.png")
    pdfPreviewJobs.remove(key)?.cancel()
    pdfPreviewJobs[key] = lifecycleScope.launch {
        val existed = preview.exists()
        val rendered = existed || withContext(ioDispatcher) { renderFirstPage(this@loadPdfPreview, File(path), project.password, preview) }
        pdfPreviewJobs.remove(key)
        if (!rendered) return@launch
        val creator = picasso.load(preview)
        modify(creator, existed)
        creator.into(imageView)
    }
}

/** Renders the first page of the PDF [pdf] into the picture [target]; false when it can't be read. */
private fun renderFirstPage(context: Context, pdf: File, password: String, target: File): Boolean =
    renderPdfPage(context, pdf, password, 0, 600, target)
