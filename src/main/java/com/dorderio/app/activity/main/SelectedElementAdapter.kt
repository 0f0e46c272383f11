/*
 * Forwards the selected-element array to the shared selection listener as a plain selection, not a
 * double tap, and ignores a null array.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class SelectedElementAdapter(private val onSelectedOrDoubleTappedElement: OnSelectedOrDoubleTappedElementListener) :
    Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) = p2?.let { onSelectedOrDoubleTappedElement(false, it) } ?: Unit
}
