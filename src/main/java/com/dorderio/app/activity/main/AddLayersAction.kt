/*
 * Deferred action that asks DesignEditorActivity to prepare the layers for id and passes the
 * result to AddLayersResultCallback.
 */
package com.dorderio.app.activity.main

internal class AddLayersAction(private val activity: DesignEditorActivity, private val id: String) : () -> Unit {
    override fun invoke() {
        DesignEditorActivity.prepareLayers(activity, id, AddLayersResultCallback(id, activity))
    }
}
