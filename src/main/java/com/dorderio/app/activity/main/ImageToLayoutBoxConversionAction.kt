/*
 * Callback after an element is split: it reads the new id from the result and moves the pending
 * replacement id and background-removal state to that id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Licenseable
import com.dorderio.core.util.log
import org.json.JSONArray
import org.json.JSONObject

internal class ImageToLayoutBoxConversionAction(
    private val oldId: String,
    private val licenseable: Licenseable,
    private val activity: DesignEditorActivity
) : Function3<JSONObject?, JSONArray?, String?, Unit> {

    override fun invoke(splitResult: JSONObject?, layouts: JSONArray?, source: String?) {
        // A null result throws here, and a result without an "id" makes getString throw.
        splitResult!!

        val newId = splitResult.getString("id")!!
        log("Updating willReplaceSvgId from $oldId to $newId")
        licenseable.willReplaceSvgId = newId
        // The state is stored under the new id before the old key is removed; with no entry for
        // the old id, nothing changes.
        activity.backgroundRemovals[oldId]?.let { state ->
            activity.backgroundRemovals[newId] = state
            activity.backgroundRemovals.remove(oldId)
        }
    }
}
