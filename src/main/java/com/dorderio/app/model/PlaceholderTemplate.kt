package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/**
 * A template as the template lists show it: its [id] (0 for the "start from blank" cell), [name],
 * format ([formatId]) and preview. As a cell that stands where no template is, it marks the wait
 * while templates load ([isPlaceholder]) or where loading them failed ([isError]), and takes the
 * shape of the format [formatId] (or [format]), else [placeholderSize].
 */
open class PlaceholderTemplate : ListItem {
    var id: Long = 0L

    var name: String? = null

    var isPlaceholder: Boolean = false
    var isError: Boolean = false

    @SerializedName("format_id")
    var formatId: Long = 0L
    var format: LayoutFormat? = null
    var placeholderSize: Size? = null

    /** Whether the template is for subscribers, or bought with credit. */
    @SerializedName("is_premium")
    var isPremium: Boolean = false

    /** The credit that unlocking the template takes, as the back-end sets it; 0 when unset. */
    @SerializedName("required_credit")
    var credit: Int = 0

    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null

    @SerializedName("preview_url")
    var previewUrl: String? = null

    /** The template's own size, where it is known: from the back-end or measured from its loaded thumbnail. */
    var size: Size? = null

    /** Whether the template is for subscribers; [isPremium] under the name the template lists use. */
    val isPro: Boolean get() = isPremium

    /**
     * The address of the thumbnail: at [scale] above 1, the full preview (as [previewUrl] picks it);
     * else the thumbnail, with [fallback] the preview first.
     */
    fun thumbnailUrl(format: LayoutFormat?, project: Project?, fallback: Boolean = false, scale: Float = 1f): String? =
        if (scale > 1f) previewUrl(format, project, fallback)
        else if (fallback) previewUrl ?: thumbnailUrl else thumbnailUrl ?: previewUrl

    /** The size of the preview as measured once it loaded; null until then. */
    @Transient
    override var previewSize: Size? = null

    /**
     * The address of the preview image: the full preview, else the thumbnail; with [fallback], the
     * thumbnail first. Templates are drawn the same whatever [format] or [project] they are picked
     * for.
     */
    open fun previewUrl(format: LayoutFormat?, project: Project?, fallback: Boolean): String? =
        if (fallback) thumbnailUrl ?: previewUrl else previewUrl ?: thumbnailUrl

    /** Templates are the same when they have the same id; cells without one (id 0) only as the same object. */
    override fun equals(other: Any?): Boolean =
        other === this || id != 0L && other != null && other.javaClass == javaClass && (other as PlaceholderTemplate).id == id

    override fun hashCode(): Int = if (id != 0L) id.hashCode() else System.identityHashCode(this)

    /** The credit that unlocking the template in [format] takes: none in a free format, else at least 1. */
    fun requiredCredit(format: LayoutFormat?): Int = if (format?.isFree == true) 0 else maxOf(1, credit)
}
