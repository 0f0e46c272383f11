package com.dorderio.app.model

/**
 * How an export ends: the file is saved to the device or handed to another app. [source] names
 * the screen or flow that started the last export of this kind, for the export's analytics.
 */
enum class ExportFlow(val key: String) {
    DOWNLOAD("download"),
    SHARE("share");

    var source: String? = null
        private set

    fun setSource(source: String?) {
        this.source = source
    }
}
