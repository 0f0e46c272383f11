/*
 * Opens PDF files, measures every page and matches page sizes against the cached layout formats,
 * or derives a format from the first page when none matches. The format, bleed and slug are saved
 * on the Project and in user preferences keyed by file path, and a page record is added per page
 * that points at a JPEG path in an output folder. fillPages makes sure the format caches are
 * loaded, runs the measuring in the background, and on failure either downloads the file from its
 * URL or shows an alert. render shows a cached page image and, on a cache miss, renders the page
 * from the PDF, saves it and reloads it. Page-list work locks on the Project, and page rendering
 * also holds PdfRenderLock.
 */
package com.dorderio.dynamic

import com.dorderio.core.util.AlertBuilder
import com.dorderio.app.utilities.PdfDownloadMissingFunction
import com.dorderio.app.utilities.PdfFillPagesFunction
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.solrelix.dorderio.R
import com.dorderio.app.model.Cache
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Project
import com.dorderio.app.model.Page as ProjectPage
import com.dorderio.app.model.Size
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.model.saveProject
import com.dorderio.app.utilities.PdfDocument
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.convertUnit
import com.dorderio.app.utilities.downloadFolder
import com.dorderio.app.utilities.fetchCache
import com.dorderio.app.utilities.fetchFormats
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.matchingFormats
import com.dorderio.app.utilities.pdfiumEnabled
import com.dorderio.app.utilities.saveToFile
import com.dorderio.app.utilities.currentUnitFilter as unitFilter
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.Pager
import com.dorderio.core.base.toolbarActivity
import com.dorderio.core.util.AsyncContext as AnkoAsyncContext
import com.dorderio.core.base.cacheFolder
import com.dorderio.core.base.findActivity
import com.dorderio.core.base.putObject
import com.dorderio.core.base.putString
import com.dorderio.core.base.stringResource
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.disconnectSafely
import com.dorderio.core.util.display
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.fileSuffix
import com.dorderio.core.util.into
import com.dorderio.core.util.intoWithProgress
import com.dorderio.core.util.isDialogUnavailable
import com.dorderio.core.util.load
import com.dorderio.core.util.logError
import com.dorderio.core.util.logThrowable
import com.github.barteksc.pdfviewer.PDFView
import com.squareup.picasso.RequestCreator
import java.io.File
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

// Reads the page sizes on the calling background thread and reports the result on the UI thread
fun fillPagesInBackground(
    asyncContext: AnkoAsyncContext<Context>,
    project: Project,
    usePassword: Boolean,
    outputDir: File,
    callback: (Project?) -> Unit
) {
    // The context is held weakly, so it may be gone; then pdf stays null and the callback gets
    // null.
    val ctx = asyncContext.weakRef.get()
    val pdf = ctx?.let {
        // Without a password an empty string is passed, and an unknown format sets
        // cacheThumbnails, which makes openDocument pick DefaultPdfDocument over PdfiumDocument.
        openDocument(
            context = it,
            file = File(project.filePath),
            password = if (usePassword) project.password else "",
            cacheThumbnails = project.hasKnownFormat.not()
        )
    }
    if (pdf != null) {
        // use closes the document when the block ends; the callback is only posted inside it and
        // does not touch the document.
        pdf.use {
            // render also locks on the same project, so page records are not read while they are
            // being appended here.
            synchronized(project) {
                fillPageSizes(pdf, project, outputDir)
            }

            asyncContext.uiThread {
                // The project is passed only when its pageCount is not negative, so -1 gives null
                // while 0 still gives the project.
                callback(((project.pageCount < 0).not()).takeIf { it }?.let { project })
            }
        }
    }
    else
        asyncContext.uiThread {
            // Reached when the context is gone or openDocument returned null after logging the
            // error.
            callback(null)
        }
}

/**
 * Adds one page record per PDF page and settles the project's format, bleed and slug; the caller
 * must hold the project's lock.
 */
private fun fillPageSizes(pdf: PdfDocument, project: Project, outputDir: File) {
    // Nothing is re-read once pages exist and the format is known.
    if (project.pages.isNotEmpty() && project.hasKnownFormat)
        return

    var firstPageSize: PdfDocument.PageInfo? = null
    val pageCount = pdf.countPages()

    // Formats are only looked up when the document has pages.
    val formats: MutableList<LayoutFormat> = if (pageCount > 0) Cache.allFormats() else ArrayList()

    if (pageCount > 0) {
        for (i in 0 until pageCount) {
            val pageSize: Size

            // With no known format, each page is first measured in points so it can be matched
            // against every cached format.
            if (project.hasKnownFormat.not()) {
                val size = pdf.pageInfo(i, "pt")

                // Kept to decide the project format after the loop.
                if (i == 0)
                    firstPageSize = size

                val orientationAndFormats = size.size.matchingFormats(formats, "pt")

                // A match in a unit the current filter allows wins; otherwise any match with a
                // unit other than px is used.
                val supportedFormats = unitFilter.units
                val nativeFormat = orientationAndFormats.firstOrNull { it.unit in supportedFormats }
                    ?: orientationAndFormats.firstOrNull { it.unit != null && it.unit != "px" }

                if (nativeFormat != null) {
                    // The page is read again in the matched unit so that size, bleed and slug all
                    // share that unit.
                    val size = pdf.pageInfo(i, nativeFormat.unit!!)
                    project.format = nativeFormat.clone()
                    project.bleed = size.bleed
                    project.slug = size.slug

                    // Keys include the file path, so these values are stored per file and each
                    // matching page rewrites them.
                    userPrefs.putObject("prefsKeyPdfFormatForPath_${project.filePath}", nativeFormat, null)
                    userPrefs.putObject("prefsKeyPdfBleedForPath_${project.filePath}", size.bleed, null)
                    userPrefs.putObject("prefsKeyPdfSlugForPath_${project.filePath}", size.slug, null)
                    pageSize = size.size
                } else {
                    // With no match the point size goes through convertUnit with 96f; if no format
                    // is set, the page unit falls back to px below.
                    pageSize = Size(
                        convertUnit(
                            "pt",
                            size.size.width,
                            96f
                        ), convertUnit("pt", size.size.height, 96f)
                    )
                }
            } else {
                // A known format must carry a unit, or the !! throws.
                val nativeFormat = project.format!!
                pageSize = pdf.pageSize(i, nativeFormat.unit!!)
            }

            val projectPage = ProjectPage()
            // Images are named by page index, so page 0 maps to 0.jpg; render appends a size
            // suffix to this path.
            projectPage.imagePath = File(outputDir, "$i.jpg").path
            projectPage.width = pageSize.width.toDouble()
            projectPage.height = pageSize.height.toDouble()
            projectPage.unit = project.format?.unit ?: "px"
            project.pages.add(projectPage)
        }
    }

    // Stops when the format is already known or no page was measured, such as for an empty
    // document.
    if (project.hasKnownFormat || firstPageSize == null)
        return

    // The first page's first match in any unit is taken before a format is built by hand.
    val format = firstPageSize.let { pageSize ->
        pageSize.size.matchingFormats(formats, "pt").firstOrNull()

            ?: LayoutFormat().apply {
                // No matching format, so one is derived from the first page in the preferred unit
                val filter = unitFilter.let {
                    // ALL_SIZES is swapped for AUTO, and the first unit of the chosen filter
                    // becomes the format's unit.
                    if (it == UnitFilter.ALL_SIZES) UnitFilter.AUTO else it
                }
                val nativeUnit = filter.units.first()
                val size = pdf.pageInfo(0, nativeUnit)
                project.bleed = size.bleed
                project.slug = size.slug

                var (width, height) = size.size

                // Limits apply only when a paper size exists for this unit; otherwise the page
                // size is used as read.
                Cache.paperSizes.firstOrNull { it.unit == nativeUnit }?.let { paper ->
                    // Keep the size within the limits known for this unit
                    if (width > paper.maxWidth || height > paper.maxHeight) {
                        val downscaled = fitSize(
                            width,
                            height,
                            paper.maxWidth.toFloat(),
                            paper.maxHeight.toFloat()
                        )

                        width = downscaled.width
                        height = downscaled.height
                    }

                    // Scales up by the larger ratio needed to reach both minima. For example,
                    // 50×100 with minima 100×150 gives factors 2 and 1.5, so factor 2 yields
                    // 100×200. A zero side is skipped to avoid dividing by zero.
                    if (width < paper.minWidth || height < paper.minHeight) {
                        var factor = 1f

                        if (width > 0) {
                            factor = maxOf(factor, paper.minWidth.toFloat() / width)
                        }

                        if (height > 0) {
                            factor = maxOf(factor, paper.minHeight.toFloat() / height)
                        }

                        width *= factor
                        height *= factor
                    }

                    // Covers sizes that are not positive and very thin pages that the upscale
                    // pushed past the maximum. For example, 10×1000 with a minimum width of 100
                    // becomes 100×10000, and such sizes fall back to half the maximum.
                    if (width <= 0 || height <= 0 || width > paper.maxWidth || height > paper.maxHeight) {
                        width = paper.maxWidth.toFloat() / 2
                        height = paper.maxHeight.toFloat() / 2
                    }
                }

                this.width = width
                this.height = height
                unit = nativeUnit
            }
    }

    project.format = format

    // The format was just assigned, so the !! cannot fail here.
    userPrefs.putObject("prefsKeyPdfFormatForPath_${project.filePath}", project.format!!, null)
    userPrefs.putObject("prefsKeyPdfBleedForPath_${project.filePath}", project.bleed, null)
    userPrefs.putObject("prefsKeyPdfSlugForPath_${project.filePath}", project.slug, null)
}

/**
 * Delivers the project with its pages filled, or null. Each branch that finishes without
 * downloading disconnects the given connection off the calling thread.
 */
fun Context.fillPages(
    project: Project,
    downloadIfMissing: Boolean,
    connection: HttpURLConnection?,
    callback: (Project?) -> Unit
) {
    // Already filled, so the callback runs at once on the caller's thread.
    if (project.pages.isNotEmpty() && project.hasKnownFormat) {
        doAsync {
            connection?.disconnectSafely()
        }
        callback(project)
    } else if (Cache.formatsReady && Cache.paperSizes.isNotEmpty()) {
        // The formats are ready, so the pages are measured in a background task that is tied to
        // this context.
        doAsync {
            // The folder name uses the project's hash code, so the same project object reuses its
            // folder.
            val outputDir = File(
                cacheFolder,
                "temp_content_uri_folder${File.separator}${project.hashCode()}"
            ).also { it.mkdirs() }

            fillPagesInBackground(
                this,
                project,
                usePassword = true,
                outputDir = outputDir
            ) { result ->
                weakRef.get()?.let { ctx ->
                    when {
                        // The callback gets the result before the project is saved.
                        result != null && result.pageCount > 0 -> {
                            connection.doAsync {
                                connection?.disconnectSafely()
                            }
                            callback(result)

                            saveProject(ctx, result)
                        }
                        // A non-null result here means zero pages; an alert explains this only
                        // when downloading was requested.
                        result != null -> {
                            connection.doAsync {
                                connection?.disconnectSafely()
                            }

                            if (downloadIfMissing)
                                ctx.alertCompat(R.string.unsupported_file_format, R.string.unable_to_read_selected_pdf, alertInit(PdfFillPagesFunction())).display()

                            callback(null)
                        }
                        // The document could not be opened. With no activity or no way to show a
                        // dialog, the file is downloaded straight away and the open connection is
                        // reused.
                        downloadIfMissing && (ctx.findActivity() == null || ctx.isDialogUnavailable()) -> {
                            val folder = ctx.downloadFolder()
                            weakRef.get()?.doAsync {
                                downloadMissingFile(this, folder, project, connection, callback)
                            }
                        }
                        // Otherwise the user is asked whether to download a copy.
                        downloadIfMissing -> {
                            connection.doAsync {
                                connection?.disconnectSafely()
                            }

                            showDownloadFailure(project, callback)
                        }
                        else -> {
                            connection.doAsync {
                                connection?.disconnectSafely()
                            }

                            callback(null)
                        }
                    }
                }
            }
        }
    } else if (Cache.formats.isNotEmpty() && Cache.paperSizes.isNotEmpty()) {
        // The formats exist but are not ready; they are fetched first, and fillPages is called
        // again only after a successful fetch.
        fetchFormats("dorderio") {
            if (it) {
                fillPages(project, downloadIfMissing, connection, callback)
            } else {
                connection.doAsync {
                    connection?.disconnectSafely()
                }

                callback(null)
            }
        }
    } else {
        // Nothing is cached yet; fillPages is called again only if the fetch succeeds and both
        // lists are filled.
        fetchCache {
            if (it && Cache.formats.isNotEmpty() && Cache.paperSizes.isNotEmpty()) {
                fillPages(project, downloadIfMissing, connection, callback)
            } else {
                connection.doAsync {
                    connection?.disconnectSafely()
                }

                callback(null)
            }
        }
    }
}

/**
 * Runs on a background thread and downloads the project's file into the folder, named after the
 * project title, then fills its pages.
 */
private fun downloadMissingFile(
    asyncContext: AnkoAsyncContext<Context>,
    folder: File,
    project: Project,
    existingConnection: HttpURLConnection?,
    callback: (Project?) -> Unit
) {
    try {
        val tempFile = File(folder, project.title)
        // Rejects titles that would resolve outside the folder, such as "../x". The
        // IllegalArgumentException is caught below and leads to the download failure prompt.
        require(tempFile.canonicalPath.startsWith(folder.canonicalPath + File.separator)) {
            "File name ${project.title} does not resolve inside ${folder.path}"
        }

        // The caller's connection is used if given; otherwise a new one is opened to fileUrl.
        val connection = existingConnection ?: URL(project.fileUrl).openConnection() as HttpURLConnection

        when (connection.responseCode) {
            HttpURLConnection.HTTP_OK -> {
                // The body is streamed into the file; afterwards the project points at the local
                // copy and the path is remembered per URL.
                tempFile.outputStream().use {
                    connection.inputStream.use { input ->
                        input.copyTo(it)

                        userPrefs.putString("prefsKeyPdfFilePathForUrl_${project.fileUrl}", tempFile.path)
                        project.contentUri = ""
                        project.filePath = tempFile.path

                        // The downloaded copy is opened without a password, and its images go to a
                        // folder named by the URL's hash.
                        fillPagesInBackground(
                            asyncContext,
                            project,
                            usePassword = false,
                            outputDir = File(folder, "${project.fileUrl.hashCode()}").also { it.mkdirs() }
                        ) { result ->
                            if (result != null && result.pageCount > 0) {
                                callback(result)

                                saveProject(asyncContext.weakRef.get(), result)
                            } else {
                                // If the download cannot be read, the user is offered another
                                // download.
                                asyncContext.showDownloadFailure(project, callback)
                            }
                        }
                    }
                }
            }
            // 403 is reported as a missing file with no retry offered, and the callback gets null
            // after the alert is shown.
            HttpURLConnection.HTTP_FORBIDDEN -> {
                connection.disconnectSafely()
                asyncContext.uiThread { ctx ->
                    ctx.alertCompat(
                        "${stringResource(R.string.file_was_moved_removed_or_renamed)}\n\n${stringResource(R.string.please_upload_the_file_again)}",
                        stringResource(R.string.the_selected_file_seems_to_be_missing),
                        alertInit(PdfDownloadMissingFunction())
                    ).display()
                    callback(null)
                }
            }
            else -> {
                connection.disconnectSafely()
                asyncContext.showDownloadFailure(project, callback)
            }
        }
    } catch (e: Throwable) {
        // Catches every failure here, including the require check and network errors.
        logThrowable(5, e)

        existingConnection?.disconnectSafely()
        asyncContext.showDownloadFailure(project, callback)
    }
}

/**
 * Shows the read-failure alert on the UI thread. Every path reports null unless the user starts a
 * download.
 */
private fun AnkoAsyncContext<Context>.showDownloadFailure(project: Project, callback: (Project?) -> Unit) {
    uiThread { ctx ->
        var retrying = false

        // Without an activity no dialog is shown and the callback gets null.
        if (ctx.findActivity() != null) {
            ctx.alertCompat(
                "${stringResource(R.string.file_was_moved_removed_or_renamed)}\n\n${stringResource(R.string.to_fix_this_please_download_a_copy_from_the_server)}",
                stringResource(R.string.unable_to_read_selected_pdf)
            ) {
                positiveButton(R.string.download) {
                    // Set so that the dismiss listener does not report null; the new download
                    // reports the result itself.
                    retrying = true
                    val folder = ctx.downloadFolder()
                    ctx.doAsync {
                        downloadMissingFile(this, folder, project, null, callback)
                    }
                }

                negativeButton(android.R.string.cancel) {}
            }.display()?.setOnDismissListener {
                if (!retrying)
                    callback(null)
            } ?: callback(null)
        } else {
            callback(null)
        }
    }
}

/**
 * Returns null after logging if the document cannot be opened; PdfiumDocument is used only when
 * pdfium is enabled and thumbnails are not cached.
 */
fun openDocument(context: Context, file: File, password: String, cacheThumbnails: Boolean): PdfDocument? =
    try {
        if (pdfiumEnabled && !cacheThumbnails)
            PdfiumDocument(context, file, password)
        else
            DefaultPdfDocument(context, file, password)
    } catch (e: Throwable) {
        logError(e)
        null
    }

fun Context.getPageCount(pdf: File, password: String): Int {
    // Yields -2 when the document cannot be opened; use closes it either way.
    return openDocument(this, pdf, password, cacheThumbnails = true).use { it?.countPages() ?: -2 }
}

/**
 * Loads the saved image for a page into target. If that load fails, the page is rendered from the
 * PDF in the background, saved to the same path and loaded again.
 */
fun FragmentActivity.render(
    project: Project,
    page: Int = 0,
    target: ImageView,
    size: RenderSize = RenderSize.MEDIUM,
    modification: ((creator: RequestCreator, fulfilled: Boolean) -> Unit)? = null
) {
    val file = File(project.pages[page].imagePath + size.fileSuffix())
    val progressRef: WeakReference<View>? = null

    load(file).apply { modification?.invoke(this, false) }
        .into(target, this) { loaded ->
            progressRef?.get()?.visibility = if (loaded) View.GONE else View.VISIBLE

            if (!loaded) {
                doAsync {
                    val error = try {
                        val pdf = File(project.filePath)

                        val cacheError = synchronized(project) {
                            // Renders only while the context is alive and the PDF exists;
                            // otherwise a null bitmap goes on, which only triggers a reload.
                            val croppedBitmap = if (weakRef.get() != null && pdf.exists()) {
                                openDocument(this@into, pdf, project.password, cacheThumbnails = false)?.use { document ->
                                    val w = project.pages[page].width.toInt()
                                    val h = project.pages[page].height.toInt()
                                    val targetWidth = size.width
                                    // Keeps the page's aspect ratio with integer math. For
                                    // example, a 600×800 page at width 300 gives height 400; a
                                    // zero width throws and is caught below.
                                    val targetHeight = h * targetWidth / w
                                    // Held inside the project lock, so one page renders at a time
                                    // across all documents.
                                    synchronized(PdfRenderLock) {
                                        document.renderPage(page, targetWidth, targetHeight, false)
                                    }
                                }
                            } else
                                null

                            croppedBitmap.cacheAndReloadWithBackground(file, size, this, progressRef, target, modification)
                        }

                        cacheError
                    } catch (e: Throwable) {
                        logThrowable(6, e)
                        e
                    }

                    // A failure leads to one more load of whatever file exists; with a null bitmap
                    // nothing is written.
                    if (error != null) {
                        uiThread {
                            null.cacheAndReloadWithBackground(file, size, this, progressRef, target, modification)
                        }
                    }
                }
            }
        }
}

/**
 * Saves the bitmap, if any, onto a white background at the file's path and then reloads it into
 * target. It returns null on success or the caught Throwable.
 */
private fun Bitmap?.cacheAndReloadWithBackground(
    file: File,
    size: RenderSize,
    asyncContext: AnkoAsyncContext<out Context>,
    progressRef: WeakReference<View>?,
    target: ImageView,
    modification: ((creator: RequestCreator, fulfilled: Boolean) -> Unit)?
): Throwable? = try {
    this?.let {
        // Drawing onto a white canvas makes transparent areas white in the saved image; both
        // bitmaps are recycled after use.
        val newBitmap = Bitmap.createBitmap(it.width, it.height, it.config)
        val canvas = Canvas(newBitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(it, 0f, 0f, null)
        it.recycle()

        // The folder is created first, since saveToFile is given the parent folder.
        file.parentFile?.mkdirs()
        newBitmap.saveToFile(file.name, file.parentFile!!, size.quality)

        newBitmap.recycle()
    }

    // The reload passes true to modification to mark the image as the fulfilled render.
    asyncContext.uiThread {
        if (progressRef != null) {
            progressRef.get()?.let { progView ->
                load(file).apply { modification?.invoke(this, true) }
                    .intoWithProgress(target, progView, null, null)
            }
        } else
            load(file).apply { modification?.invoke(this, true) }
                .into(target)
    }

    null
} catch (e: Throwable) {
    logThrowable(6, e)
    e
}

fun Pager.render(
    project: Project,
    viewId: Int,
    gotoPage: IntArray
) {
    // Does nothing when the pager has no toolbar activity.
    val activity = toolbarActivity ?: return
    val view: PDFView = activity.findViewById(viewId)

    PdfiumDocument.render(this, project.fileUrl, view)
}

fun Context.decryptToTempFile(
    pdf: File,
    password: String,
    fileName: String?,
    useEncryption: Boolean,
    encryptProject: Boolean,
    simulateOverprint: Boolean,
    txToVector: Boolean,
    pdfToolPages: IntArray?,
    prefs: SharedPreferences = userPrefs
): File? {
    // Without a password, or when the file is missing, the original file is returned unchanged.
    return if (password.isEmpty() || pdf.exists().not())
        pdf
    else {
        // The temp folder is keyed by the PDF path's hash, so a copy already there is reused
        // without opening the document.
        val tempFolder = File(
            cacheFolder,
            "temp_content_uri_folder${File.separator}${pdf.path.hashCode()}"
        ).also { it.mkdirs() }
        val tempFile = File(tempFolder, pdf.name)
        if (tempFile.exists())
            tempFile
        else {
            // Gives null if the document cannot be opened; otherwise the result of saveTo.
            openDocument(this, pdf, password, cacheThumbnails = true)?.use { document ->
                document.saveTo(tempFile)
            }
        }
    }
}

/**
 * Calls work with true only when condition holds; otherwise nothing runs.
 */
inline fun Context.invokeIfTrue(condition: Boolean, work: (Boolean) -> Unit) {
    if (condition)
        work(true)
}

/** An alert's set-up, as the Java lambdas of the PDF tools give it. */
@Suppress("UNCHECKED_CAST")
private fun alertInit(init: Function1<*, *>) = init as AlertBuilder.() -> Unit
