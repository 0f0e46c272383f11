/*
 * Looks up the project at the status path and, only when one is found, opens it for the given
 * convert action; otherwise nothing happens.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.FileStatus
import com.dorderio.app.network.PdfConvertService

class ConvertFilesStatusOne(
    private val convertFiles: ConvertFiles,
    private val status: FileStatus,
    private val convertAction: PdfConvertService.Action
) {
    suspend fun run() {
        val project = convertFiles.findProject(status.path)
        if (project != null)
            convertFiles.openProjectForAction(convertAction, project)
    }
}
