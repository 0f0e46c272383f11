/*
 * Holds one page of a project and passes it between Android components as a Parcelable. The page's
 * fields are its base URL and query, its design, format and project ids, its size and unit, and a
 * preview URL. url joins baseUrl and urlQuery. getLabel and getFormatId walk a tree of format
 * entries depth-first, going into groups and remote formats, to find the layout format that
 * matches the page by id, by size, or both. getLabel tries looser matches in turn and falls back
 * to a plain size label.
 */
package com.dorderio.app.model

import android.os.Parcel
import android.os.Parcelable
import com.dorderio.app.utilities.urlForSize

class ProjectPage() : Parcelable, Cloneable {
    var baseUrl: String? = null
    var designId = ""
    var formatId = ""
    var projectId = ""
    var urlQuery = ""
    var width = 0.0
    var height = 0.0
    var unit = ""
    var previewUrl = ""

    /**
     * Reads fields in the same order writeToParcel writes them; only baseUrl may be null, and the
     * other strings are asserted non-null.
     */
    private constructor(parcel: Parcel) : this() {
        baseUrl = parcel.readString()
        designId = parcel.readString()!!
        formatId = parcel.readString()!!
        projectId = parcel.readString()!!
        urlQuery = parcel.readString()!!
        width = parcel.readDouble()
        height = parcel.readDouble()
        unit = parcel.readString()!!
        previewUrl = parcel.readString()!!
    }

    public override fun clone(): Any = copy()

    /**
     * Shallow copy through Object.clone; every field is a String or a Double, so each field of the
     * copy can be reassigned on its own.
     */
    fun copy() = super.clone() as ProjectPage

    /**
     * Empty unless urlQuery is non-empty and baseUrl is non-null; a base b with query q gives
     * "b?q".
     */
    val url: String get() {
        if (urlQuery.isNotEmpty())
            baseUrl?.let { return "$it?$urlQuery" }

        return ""
    }

    /**
     * Width and height are formatted with LayoutFormat.numberFormat, giving "<width> x <height>
     * <unit>".
     */
    private val sizeLabel: String
        get() = "${LayoutFormat.numberFormat.format(width)} x ${LayoutFormat.numberFormat.format(height)} $unit"

    /**
     * Throws if urlForSize returns null.
     */
    fun getUrlForSize(desiredSize: String): String = url.urlForSize(desiredSize)!!

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(baseUrl)
        dest.writeString(designId)
        dest.writeString(formatId)
        dest.writeString(projectId)
        dest.writeString(urlQuery)
        dest.writeDouble(width)
        dest.writeDouble(height)
        dest.writeString(unit)
        dest.writeString(previewUrl)
    }

    override fun toString() = "designId = $designId, projectId = $projectId"

    /**
     * Match order: id and size among non-default formats, then size alone among them, then size
     * alone in the default format, then id alone among non-default formats, then the bare size
     * label; a PDF page without formatId skips matching.
     */
    fun getLabel(backendFormatType: String?, addSize: Boolean = false): String {
        if (formatId.isEmpty() && backendFormatType == "PDF")
            return sizeLabel

        val formats = LayoutFormats.all().filter { it.id() != RemoteFormat.defaultId }

        return getFormat(formats, addSize)
                ?: getFormat(formats, addSize, onlyBySize = true)
                ?: getFormat(LayoutFormats.all().filter { it.id() == RemoteFormat.defaultId }, addSize, onlyBySize = true)
                ?: getFormat(formats, addSize, onlyById = true)
                ?: sizeLabel
    }

    /**
     * Sizes are compared after narrowing the page's doubles to Float, so a format matches only if
     * its size equals that rounded value.
     */
    private fun getFormat(
        formats: List<FormatEntry>,
        addSize: Boolean,
        onlyBySize: Boolean = false,
        onlyById: Boolean = false
    ): String? {
        // The id must match unless only the size counts, the size must match unless only the id counts
        fun LayoutFormat.matches() =
            (onlyBySize || numericId.toString() == this@ProjectPage.formatId || id() == this@ProjectPage.formatId) &&
            (!onlyBySize && onlyById || width == this@ProjectPage.width.toFloat() &&
                    height == this@ProjectPage.height.toFloat() && unit == this@ProjectPage.unit)

        // The first match anywhere in a subtree wins, and each enclosing entry's label is put in
        // front, as "Group - Name (size)".
        for (format in formats) {
            when {
                format is FormatGroup ->
                    getFormat(format.formats, addSize, onlyBySize, onlyById)?.let { return "${format.label()} - $it" }
                format is RemoteFormat ->
                    getFormat(format.formats, addSize, onlyBySize, onlyById)?.let { return "${format.label()} - $it" }
                // A matching format with an empty name is labelled by size only, and addSize then
                // adds nothing.
                format is LayoutFormat && format.matches() ->
                    return if (format.name.isEmpty()) sizeLabel
                    else "${format.name}${if (addSize) " ($sizeLabel)" else ""}"
            }
        }

        return null
    }

    /**
     * Uses the same matching and traversal as getFormat but returns the first match's id(), or
     * null when nothing matches.
     */
    fun getFormatId(formats: List<FormatEntry>, onlyBySize: Boolean = false, onlyById: Boolean = false): String? {
        // The id must match unless only the size counts, the size must match unless only the id counts
        fun LayoutFormat.matches() =
            (onlyBySize || numericId.toString() == this@ProjectPage.formatId || id() == this@ProjectPage.formatId) &&
            (!onlyBySize && onlyById || width == this@ProjectPage.width.toFloat() &&
                    height == this@ProjectPage.height.toFloat() && unit == this@ProjectPage.unit)

        for (format in formats) {
            when {
                format is FormatGroup -> getFormatId(format.formats, onlyBySize, onlyById)?.let { return it }
                format is RemoteFormat -> getFormatId(format.formats, onlyBySize, onlyById)?.let { return it }
                format is LayoutFormat && format.matches() -> return format.id()
            }
        }

        return null
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectPage> = object : Parcelable.Creator<ProjectPage> {
            override fun createFromParcel(source: Parcel) = ProjectPage(source)

            override fun newArray(size: Int) = arrayOfNulls<ProjectPage>(size)
        }
    }
}
