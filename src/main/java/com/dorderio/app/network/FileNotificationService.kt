package com.dorderio.app.network

import com.dorderio.app.model.Event
import com.dorderio.app.model.FileStatus
import com.dorderio.core.base.res2FormattedString
import com.dorderio.core.base.res2String
import com.solrelix.dorderio.R

/** Tells the screens that follow file downloads how a download of a design's file ended. */
object FileNotificationService {

    /** The file [name] of the project [projectId], asked for with [request], could not be saved. */
    fun notifyFailed(projectId: String, name: String, request: String) {
        val status = FileStatus("cmdFileDownloadFail", name, finished = true,
            message = R.string.failed_to_download_s.res2FormattedString(name), data = request)
        Event("cmdFileDownloadFail", projectId, data = status).send(0L)
    }

    /** The file [name] of the project [projectId] is being downloaded (the system's download manager has it). */
    fun notifyDownload(projectId: String, name: String) {
        val status = FileStatus("cmdFileDownloadProgress", name, indeterminate = true,
            message = R.string.downloading.res2String() + '\n' + name)
        Event("cmdFileDownloadProgress", projectId, data = status).send(0L)
    }
}
