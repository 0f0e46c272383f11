/*
 * On confirmation, ungroups in the web editor, deselects all, posts an element-action event with
 * the caller id and refreshes the layers.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event
import com.dorderio.core.base.runDelayed

internal class UngroupConfirmAction(
    private val activity: DesignEditorActivity,
    private val item: ElementAction,
    private val elements: List<EditorElement>,
    private val callerId: Int
) : Function1<DialogInterface, Unit> {

    override fun invoke(it: DialogInterface) {
        activity.webView?.sendCommand("explode")
        activity.webView?.sendEditorCommand("deselect_all")
        // elements must not be empty, since first() throws on an empty list; its id also picks the
        // layer to reload.
        Event("cmdElementActionSelected", number = callerId, element = item.type, item = elements.first()).post(0L)
        DesignEditorActivity.reloadLayer(elements.first().id)
        // Layers are requested again after 1000 ms and not right away.
        runDelayed(1000L, RequestLayersAction)
    }
}
