/*
 * Turns the JSON details of one layer into a full EditorElement, on an I/O task started from the
 * activity. The new layer copies the parent id and parent link from the placeholder element it
 * replaces. Child layers lose the layer-order, group and crop actions. The new layer takes the
 * placeholder's slot in the shared list before prepareInnerLayers descends into it. Any error
 * other than cancellation is logged and routed to checkForCompletion, so the shared completion
 * check still runs.
 */
package com.dorderio.app.activity.main

import android.util.Log
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.Page
import com.dorderio.core.util.ActivityHolder
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.ioTask
import org.json.JSONObject
import java.util.concurrent.CancellationException

internal class PrepareLayersJson(private val holder: ActivityHolder<DesignEditorActivity>, private val logPrefix: String, private val id: String, private val restrictions: JSONObject, private val page: Page, private val element: EditorElement, private val layers: MutableList<EditorElement>, private val inSelection: Boolean, private val recursionLevel: Int, private val waiting: Array<Int?>, private val callback: (List<EditorElement>) -> Unit) : (String) -> Unit {
    override fun invoke(json: String) {
        // If the activity has already been released, nothing runs here, including the completion
        // check.
        holder.reference.get()?.ioTask {
            try {
                val layer = EditorElement(JSONObject(json), restrictions, page, reference.get(), false)
                layer.parentId = element.parentId
                layer.parent = element.parent

                if (layer.parentId != null) { // Child layers don't offer these actions
                    layer.applicableActions.removeAll {
                        when (it.type) {
                            ElementActionType.LayerOrderAll,
                            ElementActionType.Group,
                            ElementActionType.Crop -> true
                            else -> false
                        }
                    }
                }

                // If the placeholder is no longer in the list, indexOf returns -1 and the
                // assignment throws. The catch below then sends that case to checkForCompletion.
                layers[layers.indexOf(element)] = layer
                CoreUtils.logVerbose("$logPrefix prepareLayers layer $id now has details")

                DesignEditorActivity.prepareInnerLayers(logPrefix, waiting, id, recursionLevel, layers, inSelection, callback, this, restrictions, layer)
            } catch (e: Throwable) {
                // Cancellation is rethrown rather than logged or treated as a failed layer.
                if (e is CancellationException)
                    throw e

                com.dorderio.core.util.logException(Log.ERROR, e)

                DesignEditorActivity.checkForCompletion(waiting, logPrefix, recursionLevel, layers, inSelection, callback)
            }
        }
    }
}
