/*
 * Supplies bookmark metadata taken from the bookmark's page: a cleaned-up page text used as the
 * title, the page label, and a thumbnail of the page. loadTitle reads and normalizes the page text
 * and caches it by page index, and getBookmarkTitle reads only that cache, so it returns null for
 * a page until loadTitle has run for it. loadThumbnail renders the page scaled to fit the
 * requested size, using the render configuration, the current drawable providers and the dirty
 * flag. A bookmark without a page index gives null or an empty Maybe.
 */
package com.pspdfkit.internal.views.adapters.bookmarks

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.rendering.PageRenderConfiguration
import com.pspdfkit.internal.bookmarks.BookmarkMetadataResolver as BaseBookmarkMetadataResolver
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.RenderOptions
import com.pspdfkit.internal.ui.drawable.collectDrawablesForPage
import com.pspdfkit.internal.utilities.RenderConfigurationUtils
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Maybe
import java.util.ArrayList

internal class BookmarkMetadataResolver(
    private val pdfDocument: InternalPdfDocument,
    private val context: Context,
    configuration: PdfConfiguration
) : BaseBookmarkMetadataResolver {

    private val pageRenderConfiguration: PageRenderConfiguration = RenderConfigurationUtils.getPageRenderConfiguration(configuration, pdfDocument)
    private val excludedAnnotationTypes: List<AnnotationType> = configuration.excludedAnnotationTypes
    private val drawableProviders = ArrayList<PdfDrawableProvider>()

    /**
     * A revision counter that is incremented whenever the rendering inputs change.
     */
    private var revision = 0

    /**
     * Keyed by page index; filled only by loadTitle and read by getBookmarkTitle.
     */
    private val pageTextCache = SparseArray<String>()
    private var pageTextDirty = false

    /**
     * Sets the flag that later thumbnail renders pass on as pageTextDirty, and bumps the revision.
     */
    fun setDirty(dirty: Boolean) {
        pageTextDirty = dirty
        revision++
    }

    override fun loadTitle(bookmark: Bookmark): Maybe<String> {
        return Maybe.fromCallable {
            val pageIndex = bookmark.pageIndex ?: return@fromCallable null
            // Each newline becomes " • " and carriage returns are dropped; the double-space
            // replacement is a single pass, so four spaces become two.
            val text = pdfDocument.getPageText(pageIndex.toInt())
                .replace("\n", " \u2022 ")
                .replace("\r", "")
                .replace("  ", " ") // Remove extra spaces.

            // Written inside the callable, so the cache fills only when the Maybe is subscribed.
            pageTextCache.put(pageIndex.toInt(), text)
            text
        }
    }

    override fun getPageLabel(bookmark: Bookmark): String? {
        val pageIndex = bookmark.pageIndex ?: return null
        return pdfDocument.getPageLabel(pageIndex.toInt(), false)
    }

    override fun getBookmarkTitle(bookmark: Bookmark): String? {
        val pageIndex = bookmark.pageIndex ?: return null
        return pageTextCache.get(pageIndex.toInt())
    }

    /**
     * Replaces the list's contents, so the next loadThumbnail collects drawables from the new
     * providers.
     */
    fun setDrawableProviders(drawableProviders: List<PdfDrawableProvider>) {
        this.drawableProviders.clear()
        this.drawableProviders.addAll(drawableProviders)
        revision++
    }

    override fun loadThumbnail(bookmark: Bookmark, thumbnailSize: Size): Maybe<Bitmap> {
        // Deferred so the page size lookup and render setup happen on each subscription.
        return Maybe.defer {
            val pageIndex = bookmark.pageIndex ?: return@defer Maybe.empty<Bitmap>()
            val index = pageIndex.toInt()
            val originalPageSize = pdfDocument.getPageSize(index)
            // The smaller ratio keeps the aspect ratio within both limits, e.g. a 600x800 page in
            // a 150x150 box gives min(0.25, 0.1875) = 0.1875 and a 112x150 render.
            val scale = minOf(
                thumbnailSize.width / originalPageSize.width,
                thumbnailSize.height / originalPageSize.height
            )
            val pageSize = android.util.Size(
                (originalPageSize.width * scale).toInt(),
                (originalPageSize.height * scale).toInt()
            )

            val renderOptions = RenderOptions.create(
                pdfDocument.getDocumentForRendering(), index, pageSize, pageRenderConfiguration
            ).copy(
                priority = 10,
                backgroundColor = 0,
                excludedAnnotationTypes = excludedAnnotationTypes,
                pdfDrawables = collectDrawablesForPage(pdfDocument, drawableProviders, context, index),
                pageTextDirty = pageTextDirty
            )

            PageRenderer.renderPage(renderOptions).toMaybe()
        }
    }
}
