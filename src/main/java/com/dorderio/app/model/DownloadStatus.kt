package com.dorderio.app.model

/** The state of a file being downloaded, as the print proof and download screens name it. */
typealias DownloadStatus = FileStatus
