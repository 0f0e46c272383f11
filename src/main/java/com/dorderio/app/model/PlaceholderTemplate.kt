package com.dorderio.app.model

/**
 * A cell that stands in a template list where no template is: while templates load
 * ([isPlaceholder]), or where loading them failed ([isError]). It takes the shape of the format
 * [formatId] (or [format]), else [placeholderSize].
 */
class PlaceholderTemplate : ListItem {
    var isPlaceholder: Boolean = false
    var isError: Boolean = false
    var formatId: Long = 0L
    var format: LayoutFormat? = null
    var placeholderSize: Size? = null
}
