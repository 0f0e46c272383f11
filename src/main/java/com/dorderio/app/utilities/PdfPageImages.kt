package com.dorderio.app.utilities

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.picasso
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
        val ok = !drawn || withContext(ioDispatcher) { renderPage(source, position, size.pixelSize, target) }
        if (!ok || isFinishing) return@launch
        val creator = picasso.load(target)
        modify(creator, drawn)
        creator.into(imageView)
    }
}

private fun renderPage(source: File, position: Int, width: Int, target: File): Boolean = try {
    ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
        PdfRenderer(fd).use { renderer ->
            renderer.openPage(position).use { page ->
                val height = (width.toFloat() * page.height / page.width).toInt().coerceAtLeast(1)
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                true
            }
        }
    }
} catch (e: Exception) {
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
        val ok = !drawn || withContext(ioDispatcher) { renderPage(source, position, renderSize.pixelSize, target) }
        if (!ok || isFinishing || !isRelevant()) return@launch
        val creator = picasso.load(target)
        modify(creator, drawn)
        creator.into(imageView)
    }
}
