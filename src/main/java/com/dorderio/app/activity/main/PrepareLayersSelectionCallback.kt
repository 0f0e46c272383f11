/*
 * Forwards layers prepared for a selection through the holder's uiThread, where
 * PrepareLayersSelectionDeliveryCallback passes them to the final callback.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.ActivityHolder

internal class PrepareLayersSelectionCallback(private val holder: ActivityHolder<DesignEditorActivity>, private val callback: (List<EditorElement>) -> Unit) : (List<EditorElement>) -> Unit {
    override fun invoke(layers: List<EditorElement>) {
        holder.uiThread(PrepareLayersSelectionDeliveryCallback(callback, layers))
    }
}
