/*
 * Runs as a suspend block on an activity holder and prepares layers for the given elements, using
 * the activity's design JSON, a null element argument and 0. The result goes back to the UI thread
 * through PrepareLayersLayersCallback.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.ActivityHolder

internal class PrepareLayersBlock(private val elements: List<EditorElement>, private val inSelection: Boolean, private val activity: DesignEditorActivity, private val callback: (List<EditorElement>) -> Unit) : suspend (ActivityHolder<DesignEditorActivity>) -> Unit {
    override suspend fun invoke(holder: ActivityHolder<DesignEditorActivity>) {
        DesignEditorActivity.prepareLayers(
            holder,
            elements,
            inSelection,
            activity.designJson,
            null,
            0,
            PrepareLayersLayersCallback(holder, callback)
        )
    }
}
