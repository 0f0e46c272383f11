/*
 * On the store-saved-elements event, and only during print review, copies the latest elements and
 * latest displayed elements into savedElements and displayedElements; otherwise it does nothing.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class EditorStoreSavedElementsListener(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, jsonArray: JSONArray?, editorError: String?) {
        if (activity.printReview) {
            activity.savedElements = activity.latestElements
            activity.displayedElements = activity.latestDisplayedElements
        }
    }
}
