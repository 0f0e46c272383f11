package com.dorderio.app.model

/**
 * Where the import of the PDF at [url] stands, as `PdfImportService` sends it with
 * "cmdPdfImportProgress", "cmdPdfImportSuccess" and "cmdPdfImportFail" and keeps it in the prefs
 * ("prefsKeyPdfImportStatus") for the import screen: [text] (its first line is the short label),
 * [progress] in percent, [action] what the user can do next (none, or [FileAction.CANCEL], while
 * it runs) and, once the PDF is a design, its [projectId].
 */
data class PdfStatus(
    val url: String,
    val text: String = "",
    val progress: Int = 0,
    val indeterminate: Boolean = false,
    val action: FileAction? = null,
    val projectId: String? = null
) {
    /** Still running: nothing for the user to do but wait (or cancel). */
    val inProgress: Boolean get() = action == null || action == FileAction.CANCEL
}
