package com.dorderio.app.model

/**
 * The state of a file being downloaded, imported, merged or converted, as sent with the command
 * [event] ("cmdPdfMergeProgress", "cmdFileDownloaded", ...) and kept in the preferences so that the
 * screen can show it again. [progress] is a percentage; [action] is what the user can do next;
 * [data] is extra JSON for the notification that the status opens (for example the file paths).
 * Download screens know it as [DownloadStatus].
 */
data class FileStatus @JvmOverloads constructor(
    val event: String?,
    val path: String,
    val notificationId: Int = 0,
    val progress: Int = 0,
    val indeterminate: Boolean = false,
    val finished: Boolean = false,
    val message: String = "",
    val action: FileAction? = null,
    val data: String? = null,
    val processName: String? = null,
    /** Where the finished file can be had, when it has an address. */
    val url: String? = null,
    /** Whether the list of the user's PDFs has changed with this step. */
    val refreshPdfs: Boolean = false
) {
    val isIndeterminate: Boolean get() = indeterminate

    /** Not finished yet: still running, or waiting for a step that the user must still take ([action]). */
    val inProgress: Boolean get() = !finished

    /** The message to show while the file is still being made; null once it is done or failed. */
    val progressMessage: String? get() = if (inProgress && action == null) message.ifEmpty { null } else null
}
