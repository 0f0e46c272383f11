package com.dorderio.dynamic

import com.dorderio.app.model.Project
import com.dorderio.core.base.PagerHost

suspend fun saveDocumentInRender(
	thisRender: PagerHost, project: Project, documentDirty: Boolean, container: Int,
	toolbarCoordinatorId: Int, inspectorCoordinatorId: Int, formEditingId: Int,
	searchId: Int, outlineId: Int, pagesId: Int, audioId: Int
) {
	// Every id is an Int, so a swapped argument still compiles; keep this order.
	PspdfDocument.Companion.render(
		thisRender, project, documentDirty,
		container, toolbarCoordinatorId, inspectorCoordinatorId,
		formEditingId, searchId, outlineId,
		pagesId, audioId
	)

	// Runs only after render returns.
	PspdfTools.instance.keepScreenAwake(thisRender)
}
