package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/**
 * One page (a design) of a [Project], as the back-end lists it: its size, its images and the
 * animation settings of video projects. A Page with an empty [url] stands for "add a page" in
 * page lists.
 */
class Page : Cloneable {
    var id: Long = 0L

    @SerializedName("design_id")
    var designId: String? = null

    var url: String = ""

    @SerializedName("thumb_url")
    var thumbUrl: String? = null

    var width: Double = 0.0
    var height: Double = 0.0
    var unit: String = "px"

    @SerializedName("format_key")
    var formatKey: String = ""

    var modified: Long = 0L

    /** Whether the page is hidden: kept in the project but skipped when its pages are shown one by one. */
    var hidden: Boolean = false

    /** Name of the page's animation, or null for none. */
    var animation: String? = null

    /** Milliseconds that the page is shown; null uses the configured default. */
    @SerializedName("page_duration")
    var pageDuration: Long? = null

    /** Milliseconds of the page's in and out transitions; null uses the configured default. */
    @SerializedName("in_out_duration")
    var inOutDuration: Long? = null

    /** Milliseconds of the page's own content (videos, element animations). */
    var duration: Long? = null

    @SerializedName("animate_elements_together")
    var animateElementsTogether: Boolean = false

    /** Animation name by element id. */
    @SerializedName("element_animations")
    var elementAnimations: Map<String, String>? = null

    /** For each group, the element ids by animation name. */
    @SerializedName("group_animations")
    var groupAnimations: List<Map<String, List<String>>>? = null

    fun unit(): String = unit

    /**
     * The address of the page's picture at [size] (a path part such as "/344/"): from the page's
     * full render when [fromOperation] (what the back-end made for an export or share), else from
     * its thumbnail when it has one.
     */
    fun imageUrl(size: String, fromOperation: Boolean = false): String =
        sized(if (fromOperation) url else thumbUrl?.ifEmpty { null } ?: url, size)

    /** The page's id. */
    val _id: Long get() = id

    /**
     * The address of the page's thumbnail at [size] as [project] shows it (or, when it failed to
     * load before, the picture known to show it instead); with [original], of its full render.
     */
    fun thumbUrl(size: String, project: Project? = null, original: Boolean = false): String {
        if (original) return imageUrl(size, fromOperation = true)
        val thumb = if (project != null) imageUrl(size, project) else imageUrl(size)
        return com.dorderio.app.network.thumbFallbackFor(thumb) ?: thumb
    }

    /**
     * The address of the page's thumbnail in [template] at [scale] times the base thumbnail size;
     * with [fallback], of its full render. [format] does not change how a template page is drawn.
     */
    fun thumbnailUrl(template: RestrictedTemplate, format: LayoutFormat?, project: Project?, fallback: Boolean = false, scale: Float = 1f): String {
        val size = "/${(THUMBNAIL_SIZE * scale).toInt()}/"
        return if (fallback) imageUrl(size, fromOperation = true) else thumbUrl(size, project)
    }

    /** The page's key in file names and caches: its id. */
    fun key(): String = id.toString()

    /**
     * The name of the page's format, "Instagram Post", followed by its size, "(1080 x 1080 px)",
     * when [addSize]: the format of its key (else of [project]'s) and size among the known formats,
     * else the first of its size, else the first of its key; a page of none of them, or of a PDF
     * without a format, is named by its size.
     */
    fun formatLabel(project: Project, addSize: Boolean = false): String {
        val size = "${LayoutFormat.numberFormat.format(width)} x ${LayoutFormat.numberFormat.format(height)} $unit"
        val key = formatKey.ifEmpty { project.formatName() }
        if (key.isEmpty() && project.isPdf) return size

        fun LayoutFormat.hasKey() = key.isNotEmpty() && (this.key == key || id() == key || numericId.toString() == key)
        fun LayoutFormat.hasSize() = width == this@Page.width.toFloat() && height == this@Page.height.toFloat() && unit == this@Page.unit

        val formats = LayoutFormats.all()
        val format = formats.firstOrNull { it.hasKey() && it.hasSize() }
            ?: formats.firstOrNull { it.hasSize() }
            ?: formats.firstOrNull { it.hasKey() }
            ?: return size

        return format.label() + if (addSize) " ($size)" else ""
    }

    public override fun clone(): Page = super.clone() as Page

    override fun equals(other: Any?) = other is Page && other.id == id && other.url == url

    override fun hashCode() = id.hashCode() * 31 + url.hashCode()

    /** The address of this page's preview as a page of [template]: its picture, else its thumbnail. */
    fun previewUrl(template: RestrictedTemplate?, format: LayoutFormat?, project: Project?): String? = url.ifEmpty { null } ?: thumbUrl

    companion object {
        /** The width, in pixels, of a template page's thumbnail at scale 1. */
        const val THUMBNAIL_SIZE = 344
    }

    /** The photos placed on the page, for the projects made from the user's photos. */
    @JvmField
    var photosOnPage: ArrayList<Photo> = ArrayList()

    /** The page's text. */
    @JvmField
    var title: String? = null

    /** The page's size as logs and support mails show it, as "210.0x297.0mm". */
    val sizeLabel: String get() = "${width}x${height}$unit"

    /** Where the device keeps the page's own drawing of a PDF page, less the suffix of its size. */
    var imagePath: String = ""

    /** The path of the page's drawings, to which each size adds its suffix. */
    fun renderPathPrefix(): String = imagePath

    /** The address of the page's picture at [size] (a path part such as "/877/"). */
    fun url(size: String): String = imageUrl(size)

    /** The query added to the page's picture address so that a changed page isn't shown from the cache. */
    @Transient
    var urlQuery: String? = null

    /** When the page was last changed (ms), as [modified] tells. */
    val lastModified: Long get() = modified

    /** The file on the device that keeps the last version of the page that the editor stored. */
    fun file(): java.io.File = java.io.File(com.dorderio.core.base.filesDir, "design_$id.json")

    /** The back-end's preview of the page in a layout offered for a moment, with its images' sizes ("image_dim"). */
    @JvmField
    @Transient
    var joPagePreview: org.json.JSONObject? = null
}
