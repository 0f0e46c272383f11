package com.dorderio.app.model

import android.content.SharedPreferences
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.gson
import com.google.gson.annotations.SerializedName
import java.io.File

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

    fun isRemote() = !isLocal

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

    /** The project as JSON, as it travels between screens in their arguments. */
    override fun toJsonString(): String = gson.toJson(this)

    override fun equals(other: Any?): Boolean =
        other is Project && other.id == id && other.encodedId == encodedId && other.filePath == filePath && other.url == url

    override fun hashCode(): Int = ((id.hashCode() * 31 + encodedId.hashCode()) * 31 + filePath.hashCode()) * 31 + url.hashCode()

    override fun toString() = "Project(id=$id, projectId=$projectId, title=$title)"

    companion object {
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
        fun fromFile(id: String, prefs: SharedPreferences, name: String, path: String, originalPath: String?): Project =
            Project().apply {
                this.id = id
                isPdf = true
                isLocal = true
                filePath = path
                title = name.substringBeforeLast('.')
                url = prefs.getString(KEY_URL_FOR_PATH + path, null)
                    ?: originalPath?.let { prefs.getString(KEY_URL_FOR_PATH + it, null) }
                    ?: ""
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
}
