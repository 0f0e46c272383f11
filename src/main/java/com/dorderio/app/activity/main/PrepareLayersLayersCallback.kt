/*
 * Forwards prepared layers through the holder's uiThread, where PrepareLayersDeliveryCallback
 * hands them to the final callback.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.ActivityHolder

internal class PrepareLayersLayersCallback(private val holder: ActivityHolder<DesignEditorActivity>, private val callback: (List<EditorElement>) -> Unit) : (List<EditorElement>) -> Unit {
    override fun invoke(layers: List<EditorElement>) {
        holder.uiThread(PrepareLayersDeliveryCallback(callback, layers))
    }
}
