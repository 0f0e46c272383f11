/*
 * Failure path for fetching one layer's details. It logs the id, project and page. It then calls
 * checkForCompletion with the same shared waiting array, layers list and callback as the success
 * path, so a failed fetch still reaches the completion check.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.CoreUtils

internal class PrepareLayersFailure(private val id: String, private val projectId: String, private val pageId: Long, private val waiting: Array<Int?>, private val logPrefix: String, private val recursionLevel: Int, private val layers: MutableList<EditorElement>, private val inSelection: Boolean, private val callback: (List<EditorElement>) -> Unit) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        CoreUtils.logFailure("AppBridge.design.get('$id') failed for project $projectId and design $pageId")

        DesignEditorActivity.checkForCompletion(waiting, logPrefix, recursionLevel, layers, inSelection, callback)
    }
}
