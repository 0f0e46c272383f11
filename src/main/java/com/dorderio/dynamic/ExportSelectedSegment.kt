/*
 * Shares the current segment when export type 1 is chosen; otherwise shares the project if
 * confirmExport passes, else saves with sharing.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.VideoPart

suspend fun VideoEditorActivity.exportSelectedSegment(
    selectedExportType: Int,
    currentSegment: VideoPart,
    timeMs: Long
) {
    if (selectedExportType == 1 /* Current segment */) {
        shareSegment(currentSegment, timeMs)
        return
    }

    if (project.confirmExport(this))
        project.shareVideo(this)
    else {
        saveVideo(share = true)
    }
}
