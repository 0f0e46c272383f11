package com.dorderio.app.model

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.gson
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.noButton
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.toast
import com.google.gson.annotations.SerializedName
import java.io.File
import kotlinx.coroutines.launch

/**
 * A user's project: a design of one or more [pages] kept by the back-end, or a PDF that the user
 * opened, imported or converted, kept as a local file ([isLocal], [filePath]) and, once uploaded,
 * under a [url]. Projects travel between screens as JSON (toJsonString / [fromJson]).
 */
class Project : ProjectItem {
    var id: String = ""

    @SerializedName("project_id")
    var projectId: String = ""

    @SerializedName("encoded_id")
    var encodedId: String = ""

    @SerializedName("design_id")
    var designId: String? = null

    @SerializedName("template_id")
    var templateId: String = ""

    @SerializedName("based_on")
    var basedOnId: String? = null

    @SerializedName("remote_id")
    var remoteId: String? = null

    @SerializedName("source_id")
    var sourceId: String? = null

    @SerializedName("parent_id")
    var parentId: String? = null

    @SerializedName("owner_id")
    var ownerId: Long? = null

    /** The folder that holds the project, 0 for the top level. */
    @SerializedName("folder_id")
    var folderId: Long = 0L

    var title: String = ""

    /** Address of the project's file on the back-end or the web; empty while it has none. */
    var url: String = ""

    @SerializedName("file_url")
    var fileUrl: String = ""

    @SerializedName("file_id")
    var fileId: String? = null

    /** The local copy of the project's file; empty while there is none. */
    @SerializedName("file_path")
    var filePath: String = ""

    @SerializedName("local_path")
    var localPath: String = ""

    @SerializedName("content_uri")
    var contentUri: String = ""

    @SerializedName("print_file")
    var printFile: String? = null

    /** The password that opens the project's PDF; empty when it has none. */
    var password: String = ""

    var format: LayoutFormat? = null

    @SerializedName("format_key")
    var formatKey: String? = null

    /** The back-end's name of the project's format, sent back as "project_format". */
    @SerializedName("project_format")
    var formatString: String? = null

    var pages: MutableList<Page> = mutableListOf()

    /** The project's designs, its [pages]. */
    val designs: List<Page> get() = pages

    /** Who else may see or edit the design; null while not loaded. */
    var permissions: MutableList<DesignPermission>? = null

    /** Number of pages, also for PDFs whose pages aren't listed; below 0 while unknown. */
    @SerializedName("page_count")
    var pageCount: Int = -1

    /** Pages that come before the first numbered page (covers), which get no page number. */
    @SerializedName("extra_pages")
    var extraPages: Int = 0

    var bleed: Float = 0f
    var slug: Float = 0f
    var modified: Long = 0L

    @SerializedName("is_pdf")
    var isPdf: Boolean = false

    /** A PDF that was imported into the editor: its pages are designs. */
    @SerializedName("is_imported")
    var isImported: Boolean = false

    @SerializedName("is_pdf_based")
    var isPdfBased: Boolean = false

    @SerializedName("is_local")
    var isLocal: Boolean = false

    @SerializedName("is_printable")
    var isPrintable: Boolean = false

    @SerializedName("is_paid")
    var isPaid: Boolean = false

    @SerializedName("is_editable")
    var isEditable: Boolean = true

    @SerializedName("is_read_only")
    var isReadOnly: Boolean = false

    @SerializedName("is_restricted")
    var isRestricted: Boolean = false

    @SerializedName("is_placeholder")
    var isPlaceholder: Boolean = false

    @SerializedName("is_shared")
    var isShared: Boolean = false

    @SerializedName("is_locked")
    var isLocked: Boolean = false

    @SerializedName("is_unlocked")
    var isUnlocked: Boolean = false

    @SerializedName("is_watermarked")
    var isWatermarked: Boolean = false

    @SerializedName("is_temporary")
    var isTemporary: Boolean = false

    @SerializedName("print_ordered")
    var printOrdered: Boolean? = null

    @SerializedName("supports_animation")
    var supportsAnimation: Boolean = false

    @SerializedName("apply_animation_to_all")
    var applyAnimationToAll: Boolean = false

    @SerializedName("apply_duration_to_all")
    var applyDurationToAll: Boolean = false

    /** The package (folder) that the project's cover and version images lie under; empty for the shared one. */
    @SerializedName("package_name")
    var packageName: String = ""

    /** The kind of project, which picks the template of its cover URL ([AppConfig.coverUrls]): "pdf" or "design". */
    val type: String get() = if (isPdf) "pdf" else "design"

    /** Set while the project exists on this device only and hasn't been uploaded. */
    @SerializedName("not_backed_up")
    var notBackedUp: Boolean = false

    /** Whether page images are loaded anew each time instead of from the image cache. */
    @SerializedName("skips_image_cache")
    var skipsImageCache: Boolean = false

    /** The name of the project; the same as [title]. */
    val name: String get() = title

    val hasKnownFormat: Boolean get() = format != null

    val hasRestrictions: Boolean get() = isRestricted

    val isBasedOnTemplate: Boolean get() = templateId.isNotEmpty()

    /** The template that the project was made from, when the back-end sends it along; null otherwise. */
    var template: RestrictedTemplate? = null

    /** The print of the project when it is printable and its pages carry a bleed; null otherwise. */
    val printProduct: PrintProduct? get() = if (isPrintable && bleed > 0f) PrintProduct(bleed, pages) else null

    /**
     * The caption of the page at [position], in HTML: "Front" and "Back" for the two sides of a
     * [product], else its page label ("Cover", or "Page <b>2</b> of 5").
     */
    fun pageDescription(position: Int, product: PrintProduct?): String {
        if (product != null && pageCount() == 2) return if (position == 0) "<b>Front</b>" else "<b>Back</b>"
        val label = pageLabel(position)
        return if (position < extraPages) "<b>$label</b>" else "Page <b>$label</b> of ${pageCount() - extraPages}"
    }

    /** Whether the page at [position] is hidden (see [Page.hidden]); false for a position out of range. */
    fun isPageHidden(position: Int): Boolean = pages.getOrNull(position)?.hidden == true

    /** A remote project whose pages haven't all been loaded yet. */
    val isIncomplete: Boolean get() = !isLocal && (pageCount < 0 || pages.size < pageCount)

    /** Whether the pages must be fetched before the project can be shown. */
    val isLoadRequired: Boolean get() = !isLocal && pages.isEmpty()

    @JvmName("isPdfProject")
    fun isPdf() = isPdf

    @JvmName("isImportedProject")
    fun isImported() = isImported

    @JvmName("isPrintableProject")
    fun isPrintable() = isPrintable

    @JvmName("isPaidProject")
    fun isPaid() = isPaid

    @JvmName("isEditableProject")
    fun isEditable() = isEditable

    @JvmName("isSharedProject")
    fun isShared() = isShared

    @JvmName("isLockedProject")
    fun isLocked() = isLocked

    @JvmName("isWatermarkedProject")
    fun isWatermarked() = isWatermarked

    fun encodedId() = encodedId

    fun pageCount() = if (pageCount >= 0) pageCount else pages.size

    /** A project of the back-end's whose pages are still to be read from it ([isLoadRequired]). */
    fun isRemote() = isLoadRequired

    fun isPrintOrdered(): Boolean? = printOrdered

    fun isRestrictedTemplate() = isRestricted && isBasedOnTemplate

    fun canRename() = isEditable && !isReadOnly

    fun layoutFormat(): LayoutFormat? = format

    fun formatName(): String = formatKey ?: format?.key ?: formatString.orEmpty()

    /** The address that the project opens from: its file's URL, else its own URL. */
    fun link(): String = fileUrl.ifEmpty { url }

    /** The project's file name on the back-end: the last segment of its file URL. */
    fun fileKey(): String = fileUrl.substringAfterLast('/').substringBefore('?')

    fun lastModified(): Long = modified

    /** Tells projects apart where they have no back-end id yet: the id, else the local file. */
    fun identifier(): String = id.ifEmpty { filePath }

    fun pageLabel(position: Int): String = getPageLabel(extraPages, position)

    /** A deep copy, made through JSON. */
    fun duplicate(): Project = gson.fromJson(gson.toJson(this), Project::class.java)

    /** The id under which an upgrade unlocks this project's download: its hash code. */
    val unlockId: String get() = hashCode().toString()

    /**
     * Whether downloading, sharing or converting the design needs a plan that the user lacks
     * ([proAccess], [proPlusAccess], read only when needed): never for a paid or unlocked design,
     * else as the configuration's export feature for its format says (free where it names none).
     */
    fun isExportLocked(proAccess: Lazy<Boolean>, proPlusAccess: Lazy<Boolean>): Boolean =
        !isPaid && !isUnlocked &&
            Format.PDF.isFeatureLocked(formatName(), Format.PDF.exportFeature(), false, proAccess, proPlusAccess)

    /** The project as JSON, as it travels between screens in their arguments. */
    override fun toJsonString(): String = gson.toJson(this)

    /** The project as JSON, as screens pass it in their arguments. */
    fun serialize(): String = toJsonString()

    fun toJson(): String = toJsonString()

    /** The key that page events name the project by: its owner's id. */
    val key: Any? get() = ownerId

    /** The project's PDF while a viewer holds it open; null when none is. */
    @Transient
    var pdfDocument: com.dorderio.app.utilities.Document? = null

    /** The pages whose picture was asked to be made and has not shown yet, by id. */
    @Transient
    private var pendingRenders: MutableSet<Long>? = null

    /** Asks the back-end to make the picture of page [pageNumber] ([page]) at [size], once until it shows. */
    fun renderPageOnTheFly(activity: android.app.Activity, pageNumber: Int, page: Page, size: String) {
        val pending = pendingRenders ?: java.util.Collections.synchronizedSet(HashSet<Long>()).also { pendingRenders = it }
        if (pending.add(page.id)) requestPageImage(pageNumber, page, size)
    }

    /** Notes that the picture of page [pageNumber] ([page]) at [pageOfThumbSchemeId] has shown. */
    fun markPageRendered(pageNumber: Int, page: Page, pageOfThumbSchemeId: String) {
        pendingRenders?.remove(page.id)
    }

    /** Whether the page at [position] shows with a watermark: the pages of a watermarked project do. */
    fun isLimitedByWatermark(position: Int): Boolean = isWatermarked && position in 0 until pageCount()

    /** Asks the back-end for the picture of page [pageNumber] ([page]) at [size]; "cmdOnTheFlyJpegIsNowThere" tells when it is there. */
    fun requestPageImage(pageNumber: Int, page: Page, size: String) = renderPageImage(pageNumber, page, size, false)

    /** As [requestPageImage], but the picture is made anew, after it failed to load in [activity]. */
    fun regeneratePageImage(activity: android.app.Activity, pageNumber: Int, page: Page, size: String) =
        renderPageImage(pageNumber, page, size, true)

    private fun renderPageImage(pageNumber: Int, page: Page, size: String, force: Boolean) {
        val design = designId ?: projectId.ifEmpty { id }
        val owner = ownerId
        val key = previewKey(pageNumber, page, size)
        previewJobs[key] = kotlinx.coroutines.CoroutineScope(com.dorderio.core.util.ioDispatcher).launch {
            val (json, status) = com.dorderio.app.network.FirestarterK.execute(
                org.json.JSONObject::class, null, com.dorderio.app.ApiUrls.baseUrl,
                "designs/$design/pages/$pageNumber/render?size=${size.trim('/')}&force=$force",
                com.dorderio.app.network.MethodType.POST, null,
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false
            )
            if (status / 100 == 2)
                Event("cmdOnTheFlyJpegIsNowThere", id = page.id, data = owner, number = page.id.toInt(), text = projectId, flag = json?.optBoolean("ready", true) ?: true).send(0L)
            else pendingRenders?.remove(page.id)
        }.also { job ->
            job.invokeOnCompletion { cause ->
                previewJobs.remove(key, job)
                if (cause != null) pendingRenders?.remove(page.id)
            }
        }
    }

    private fun previewKey(pageNumber: Int, page: Page, size: String) = "${designId ?: projectId.ifEmpty { id }}/$pageNumber/${page.id}$size"

    /** Drops the request for the picture of page [pageNumber] ([page]) at [size] that is still under way, if any. */
    fun cancelPreview(pageNumber: Int, page: Page, size: String) {
        previewJobs.remove(previewKey(pageNumber, page, size))?.cancel()
    }

    override fun equals(other: Any?): Boolean =
        other is Project && other.id == id && other.encodedId == encodedId && other.filePath == filePath && other.url == url

    override fun hashCode(): Int = ((id.hashCode() * 31 + encodedId.hashCode()) * 31 + filePath.hashCode()) * 31 + url.hashCode()

    override fun toString() = "Project(id=$id, projectId=$projectId, title=$title)"

    /**
     * Deletes the project once the user confirms in [activity]: on the back-end, then from the
     * cached lists; "cmdDeleteProject" tells the screens that show it.
     */
    fun delete(activity: com.dorderio.core.activity.ToolbarActivity) {
        activity.alertCompat(
            com.solrelix.dorderio.R.string.are_you_sure_you_would_like_to_delete_this_project_q,
            com.solrelix.dorderio.R.string.delete_project_q
        ) {
            positiveButton(com.solrelix.dorderio.R.string.action_delete) {
                com.dorderio.app.network.FirestarterK<org.json.JSONObject>(
                    path = "business/projects/$projectId",
                    method = com.dorderio.app.network.MethodType.DELETE
                ) { result ->
                    if (result.result != null || result.status == 204 || result.status == 404) {
                        for (list in Cache.projects.values) synchronized(list) { list.remove(this@Project) }
                        CommandEvent("cmdDeleteProject", id = id, project = this@Project).post()
                    } else {
                        activity.toast(com.solrelix.dorderio.R.string.error)
                    }
                }
            }
            noButton { }
        }.showCompat()
    }

    /** Reads the design with all its pages from the back-end and hands it to [callback]; null when it could not be read. */
    fun loadPages(activity: FragmentActivity, callback: (Project?) -> Unit) {
        // A PDF kept on the device is read there: a page for each of its pages, with its size.
        if (isPdf && isLocal && filePath.isNotEmpty()) callback(readLocalPdfPages(activity))
        else fetchProject(activity, designId ?: projectId.ifEmpty { id }, callback)
    }

    private fun readLocalPdfPages(context: Context): Project? =
        com.dorderio.dynamic.openDocument(context, File(filePath), password, cacheThumbnails = true)?.use { pdf ->
            // Each page's own drawings are kept beside the others of this file, by page.
            val folder = File(context.cacheDir, "pdf_pages/${filePath.hashCode()}")
            pages = (0 until pdf.countPages()).map { index ->
                val size = pdf.pageSize(index, "pt")
                Page().apply {
                    id = index.toLong()
                    width = size.width.toDouble()
                    height = size.height.toDouble()
                    unit = "pt"
                    imagePath = File(folder, "$index.jpg").path
                }
            }.toMutableList()
            pageCount = pages.size
            this
        }

    companion object {
        /** Keeps [project] in the stored projects of the user (nothing without a [context]). */
        @JvmStatic
        fun persist(context: android.content.Context?, project: Project) {
            if (context != null) saveProject(context, project)
        }

        /** The page picture requests under way, by design, page and size. */
        private val previewJobs = java.util.concurrent.ConcurrentHashMap<String, kotlinx.coroutines.Job>()

        private const val KEY_URL_FOR_PATH = "prefsKeyUrlForPath_"
        private const val KEY_PATH_FOR_URL = "prefsKeyPdfFilePathForUrl_"

        /**
         * The label of the page at [position] when [extraPages] come first: those are "Cover" and
         * the others are numbered from 1.
         */
        @JvmStatic
        fun getPageLabel(extraPages: Int, position: Int): String =
            if (position < extraPages) "Cover" else (position - extraPages + 1).toString()

        /** Reads a project from JSON; a PDF gets back the local file that [prefs] keeps for its URL. */
        @JvmStatic
        fun fromJson(json: String, prefs: SharedPreferences): Project =
            gson.fromJson(json, Project::class.java).apply {
                if (filePath.isEmpty() && url.isNotEmpty())
                    filePath = prefs.getString(KEY_PATH_FOR_URL + url, null).orEmpty()
            }

        /** A local PDF project for the file at [path], with the URL that the file was uploaded to, if any. */
        @JvmStatic
        fun forFile(path: String): Project = Project().apply {
            id = path
            isPdf = true
            isLocal = true
            filePath = path
            title = File(path).nameWithoutExtension
            url = usagePrefs.getString(KEY_URL_FOR_PATH + path, null).orEmpty()
        }

        /** A PDF project for [url], with the local file that [prefs] keeps for it, if any. */
        @JvmStatic
        fun forUrl(url: String, prefs: SharedPreferences): Project = Project().apply {
            this.url = url
            isPdf = true
            filePath = prefs.getString(KEY_PATH_FOR_URL + url, null).orEmpty()
            id = filePath.ifEmpty { url }
            isLocal = filePath.isNotEmpty()
            title = File(filePath.ifEmpty { url.substringBefore('?') }).nameWithoutExtension
        }

        @JvmStatic
        fun fromUrl(url: String): Project = forUrl(url, usagePrefs)

        /**
         * A local PDF project [id] for the file [name] at [path]; [originalPath] is where the file came
         * from when it was copied, and its URL is looked up under either path.
         */
        @JvmStatic
        fun fromFile(id: String?, prefs: SharedPreferences, name: String, path: String?, originalPath: String?): Project =
            Project().apply {
                this.id = id.orEmpty()
                isPdf = true
                isLocal = true
                filePath = path.orEmpty()
                title = name.substringBeforeLast('.')
                url = prefs.getString(KEY_URL_FOR_PATH + filePath, null)
                    ?: originalPath?.let { prefs.getString(KEY_URL_FOR_PATH + it, null) }
                    ?: ""
            }

        /**
         * Makes sure that the PDF at [path] is a file of the app's own (in its "pdfs" folder), so
         * that it can be worked on on the device; a copy is made and linked to the file's URL when
         * it lies elsewhere.
         */
        @JvmStatic
        fun ensureLocal(path: String, context: Context, prefs: SharedPreferences): File {
            val file = File(path)
            val folder = File(context.filesDir, "pdfs")
            if (file.parentFile?.canonicalPath == folder.canonicalPath || !file.exists()) return file
            val copy = File(folder.also { it.mkdirs() }, file.name)
            file.copyTo(copy, overwrite = true)
            prefs.getString(KEY_URL_FOR_PATH + path, null)?.let { url ->
                prefs.edit().putString(KEY_URL_FOR_PATH + copy.path, url).putString(KEY_PATH_FOR_URL + url, copy.path).apply()
            }
            return copy
        }

        /** A PDF project for the file at [path] that was uploaded to [url]; [prefs] remembers the link both ways. */
        @JvmStatic
        fun create(url: String, prefs: SharedPreferences, name: String, path: String): Project {
            prefs.edit()
                .putString(KEY_URL_FOR_PATH + path, url)
                .putString(KEY_PATH_FOR_URL + url, path)
                .apply()
            return Project().apply {
                id = path
                this.url = url
                isPdf = true
                isLocal = true
                filePath = path
                title = name.substringBeforeLast('.')
            }
        }
    }

    /** The kind of product that the project is printed as ("t-shirt", "mug", ...); null for paper prints. */
    @SerializedName("product_type")
    var productType: String? = null

    /** True for the copy of a project made to print only some of its pages. */
    @SerializedName("is_print_copy")
    var isPrintCopy: Boolean = false

    /** Whether the project holds all of its pages as the back-end has them. */
    fun isSynced() = !isIncomplete

    @SerializedName("is_published")
    var isPublished: Boolean = false

    fun printProduct() = printProduct

    /** Has the picture of page [pageNumber] ([page]) at [size] made anew, after it failed to load in [activity]. */
    fun updatePreview(activity: android.app.Activity, pageNumber: Int, page: Page, size: String) =
        regeneratePageImage(activity, pageNumber, page, size)

    /** How often the editor has loaded the project, and how many of its page saves are under way. */
    @Transient
    var loadCount: Int = 0
    @Transient
    var pendingSaves: Int = 0

    /** The project's state at the back-end; 3 for a design made from a restricted template, whose restrictions apply. */
    @SerializedName("status")
    var status: Int = 0

    /** The local file of the project's PDF, as the PDF tools name it. */
    fun filePath(): String = filePath

    /** The name that the project's PDF is shown and saved under. */
    fun documentName(): String = title.ifEmpty { java.io.File(filePath).nameWithoutExtension }

    /** The PDF's password after it was changed ("" for none). */
    fun updatePassword(newPassword: String) {
        password = newPassword
    }

    /** Holds [document] open as the project's PDF, in place of the one held before. */
    fun attachDocument(document: com.dorderio.app.utilities.Document) {
        pdfDocument?.takeIf { it !== document }?.close()
        pdfDocument = document
    }

    /** The bytes of the project's PDF, one character each; null when there is no file. */
    fun readData(): String? = java.io.File(filePath).takeIf { it.isFile }?.readBytes()?.toString(Charsets.ISO_8859_1)


    /** Whether the project is picked in a list of projects to add to, as the moment's tag screen offers. */
    @JvmField
    @Transient
    var selected: Boolean = false
}
