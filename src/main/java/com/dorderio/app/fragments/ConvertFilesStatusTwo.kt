/*
 * Reopens the project at the status path for the convert action only while the status is in
 * progress and the activity is still running after a 100 ms wait; notifications for that status
 * are cancelled one second after opening.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.FileStatus
import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.activity.ToolbarActivity

class ConvertFilesStatusTwo(
    private val convertFiles: ConvertFiles,
    private val status: FileStatus,
    private val activity: ToolbarActivity,
    private val convertAction: PdfConvertService.Action
) {
    suspend fun run() {
        val project = convertFiles.findProject(status.path)
        if (project != null && status.inProgress) {
            kotlinx.coroutines.delay(100L)

            if (activity.running) {
                convertFiles.openProjectForAction(convertAction, project)
                kotlinx.coroutines.delay(1000L)
                convertFiles.cancelNotificationsFor(status)
            }
        }
    }
}
