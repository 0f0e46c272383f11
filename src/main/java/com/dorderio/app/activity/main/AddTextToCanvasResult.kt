/*
 * Success callback for a text add: strips surrounding quotes from the returned id, e.g. "\"t1\""
 * becomes t1, and passes it to onElementAdded.
 */
package com.dorderio.app.activity.main

class AddTextToCanvasResult(private val activity: DesignEditorActivity) : (String) -> Unit {

    override fun invoke(it: String) {
        val untrimmedId = it
        val id = untrimmedId.trim('"')
        DesignEditorActivity.onElementAdded(activity, id)
    }
}
