/*
 * Logs which element id, project and page failed to load, then answers the callback with an empty
 * list so the caller still gets a result.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.log

internal class PrepareLayersFailureCallback(private val id: String, private val activity: DesignEditorActivity, private val pageId: Long, private val callback: (List<EditorElement>) -> Unit) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        log("AppBridge.design.get('$id') failed for project ${activity.projectId} and design $pageId")
        callback(arrayListOf())
    }
}
