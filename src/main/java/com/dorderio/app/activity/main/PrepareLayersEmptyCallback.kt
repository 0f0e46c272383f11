/*
 * When run, gives the stored callback a new empty list, ignoring the activity.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class PrepareLayersEmptyCallback(private val callback: (List<EditorElement>) -> Unit) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        callback(arrayListOf())
    }
}
