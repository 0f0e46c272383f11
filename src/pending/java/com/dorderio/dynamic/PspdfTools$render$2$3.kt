package com.dorderio.dynamic

import com.dorderio.app.model.Project
import com.dorderio.core.base.PagerHost

suspend fun saveDocumentAfterRender(
    thisRender: PagerHost, project: Project, documentDirty: Boolean, container: Int,
    toolbarCoordinatorId: Int, inspectorCoordinatorId: Int, formEditingId: Int,
    searchId: Int, outlineId: Int, pagesId: Int, audioId: Int
) {
    // The ids share one type, so the compiler cannot catch a reordering here.
    PspdfDocument.Companion.render(
        thisRender, project, documentDirty,
        container, toolbarCoordinatorId, inspectorCoordinatorId,
        formEditingId, searchId, outlineId,
        pagesId, audioId
    )

    // Called only once render has returned without throwing.
    PspdfTools.instance.keepScreenAwake(thisRender)
}
