package com.dorderio.app.model

import com.dorderio.core.base.appContext
import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import java.io.File

/**
 * A company template whose designs are restricted: the company fixes its [pages] and says whether
 * a design made from it may change ([allowsChanges]) and whether a design is made from it right
 * away when it is picked ([isAutoCreatable]).
 */
class RestrictedTemplate : PlaceholderTemplate() {
    @SerializedName("template_id")
    var templateId: Long = 0L
        get() = if (field != 0L) field else id

    @SerializedName("company_id")
    var companyId: String? = null

    var pages: List<Page> = ArrayList()

    @SerializedName("allows_changes")
    var allowsChanges: Boolean = false

    @SerializedName("is_auto_creatable")
    var isAutoCreatable: Boolean = false

    @SerializedName("is_deleted")
    var isDeleted: Boolean = false

    /** The bleed around the template's pages for print, in its unit; 0 for a template not for print. */
    var bleed: Float = 0f

    /** How the template's pages are printed: set for a template with bleed, else null. */
    val printProduct: PrintProduct? get() = if (bleed > 0f) PrintProduct(bleed, pages) else null

    /** The key that the editor knows the template by. */
    var key: String? = null

    /** Whether the template is a set of designs, picked page by page. */
    @SerializedName("is_set")
    var isSet: Boolean = false

    /** Whether the company limits what may be done with the template; its permissions say what. */
    @SerializedName("is_restricted")
    var isRestricted: Boolean = false

    /** Whether designs can be made from the template automatically ([isAutoCreatable]). */
    val supportsAutomation: Boolean get() = isAutoCreatable

    override val title: String? get() = name?.ifEmpty { null }

    /**
     * The template's preview: its own preview, else its first page's; with [fallback], the first
     * page's thumbnail instead.
     */
    fun getPreviewUrl(fallback: Boolean): String? {
        val page = pages.firstOrNull()
        return if (fallback) page?.thumbUrl ?: page?.url?.ifEmpty { null }
        else previewUrl ?: page?.url?.ifEmpty { null }
    }

    override fun equals(other: Any?) = other is RestrictedTemplate && other.templateId == templateId

    override fun hashCode() = templateId.hashCode()

    companion object {
        /** The folder, made if missing, that previews of restricted template pages are kept in. */
        fun cacheDir(): File = File(appContext.cacheDir, "restricted_templates").also { it.mkdirs() }

        /**
         * Readies the back-end's template list [array] for decoding, in place: each template that
         * names no company gets [companyId].
         */
        fun prepare(array: JSONArray, companyId: String?) {
            companyId ?: return
            for (i in 0 until array.length()) {
                val template = array.optJSONObject(i) ?: continue
                if (template.isNull("company_id"))
                    template.put("company_id", companyId)
            }
        }
    }
}
