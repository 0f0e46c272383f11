package com.dorderio.app.model

/**
 * A section of the format lists: a named group of [formats] that the user can select, expand and
 * reorder. A [Campaign] is such a section, and a [LayoutFormat] stands as one of its rows.
 */
open class FormatSection {
    var icon: String? = null
    var id: String = ""

    /** The key that names the campaign or format in paths and analytics ("CUSTOM_FORMATS", "logo", ...). */
    var key: String = ""
    var name: String = ""
    var description: String? = null
    var group: String? = null
    var formats: List<LayoutFormat> = ArrayList()

    /** Whether the section or format is selected in a list; not sent to the back-end. */
    @Transient
    var selected: Boolean = false
}
