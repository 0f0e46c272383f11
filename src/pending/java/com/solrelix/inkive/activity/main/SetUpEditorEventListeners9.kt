/*
 * Forwards the element array to the shared selection handler with value true, which marks a double
 * tap. The other arguments are ignored.
 */
package com.solrelix.inkive.activity.main

import kotlin.jvm.functions.Function3

import org.json.JSONArray
import org.json.JSONObject

internal class SetUpEditorEventListeners9(private val onSelectedOrDoubleTappedElement: SetUpEditorEventListeners7) : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(value: JSONObject?, error: JSONArray?, data: String?) {
        onSelectedOrDoubleTappedElement(true, error)
    }
}
