package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.picasso
import com.dorderio.dynamic.PdfRenderLock
import com.dorderio.dynamic.openDocument
import com.squareup.picasso.RequestCreator
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Whether the app shows PDFs itself, on the device, rather than through pictures from the back-end. */
val opensPdfDirectly: Boolean get() = pdfBoxTools.isOfflineSupported

/** A plain placeholder of [size] in a light grey, or [color] when given, for a picture that is still being made. */
fun loadingPlaceholder(activity: Activity?, size: Size, color: Int?): Drawable =
    GradientDrawable().apply {
        setColor(color ?: Color.LTGRAY)
        setSize(size.width.toInt(), size.height.toInt())
    }

/**
 * Draws the page at [position] of [project]'s PDF, [size] wide (kept as a file in the cache, and
 * drawn again when [redraw]), and loads it into [imageView]; [modify] adjusts the request (its
 * second argument tells whether the picture fades in: only when it was just drawn).
 */
fun FragmentActivity.loadPdfPageIntoView(
    project: Project,
    position: Int,
    imageView: ImageView,
    size: RenderSize,
    redraw: Boolean,
    modify: (RequestCreator, Boolean) -> Unit
) {
    lifecycleScope.launch {
        val source = File(project.filePath)
        val target = File(File(cacheDir, "pdf_pages").also { it.mkdirs() }, "${source.absolutePath.hashCode()}_${position}_${size.name}.png")
        val drawn = !target.exists() || redraw
        val ok = !drawn || withContext(ioDispatcher) { renderPdfPage(this@loadPdfPageIntoView, source, project.password, position, size.pixelSize, target) }
        if (!ok || isFinishing) return@launch
        val creator = picasso.load(target)
        modify(creator, drawn)
        creator.into(imageView)
    }
}

/**
 * Draws the page at [position] of the PDF [source] (opened with [password]) [width] pixels wide
 * on a white ground into the picture [target], with the program's PDF tools; false when it can't.
 */
fun renderPdfPage(context: Context, source: File, password: String, position: Int, width: Int, target: File): Boolean = try {
    openDocument(context, source, password, cacheThumbnails = false)?.use { pdf ->
        val size = pdf.pageSize(position, "pt")
        val height = (width.toFloat() * size.height / size.width).toInt().coerceAtLeast(1)
        val page = synchronized(PdfRenderLock) { pdf.renderPage(position, width, height, false) } ?: return false
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        Canvas(bitmap).drawBitmap(page, 0f, 0f, null)
        page.recycle()
        val written = target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
        if (!written) target.delete()
        written
    } ?: false
} catch (e: Exception) {
    target.delete()
    false
}

/**
 * Draws the page at [position] of [project]'s PDF at [renderSize] (kept as a file in the cache) in
 * [scope], and loads it into [imageView] while [isRelevant] still holds; [modify] adjusts the
 * request (its second argument tells whether the page was just drawn).
 */
fun FragmentActivity.loadPdfPage(
    project: Project,
    position: Int,
    imageView: ImageView,
    renderSize: RenderSize = RenderSize.MEDIUM,
    scope: kotlinx.coroutines.CoroutineScope = lifecycleScope,
    isRelevant: () -> Boolean = { true },
    modify: (RequestCreator, Boolean) -> Unit
) {
    scope.launch {
        val source = File(project.filePath)
        val target = File(File(cacheDir, "pdf_pages").also { it.mkdirs() }, "${source.absolutePath.hashCode()}_${position}_${renderSize.name}.png")
        val drawn = !target.exists()
        val ok = !drawn || withContext(ioDispatcher) { renderPdfPage(this@loadPdfPage, source, project.password, position, renderSize.pixelSize, target) }
        if (!ok || isFinishing || !isRelevant()) return@launch
        val creator = picasso.load(target)
        modify(creator, drawn)
        creator.into(imageView)
    }
}
