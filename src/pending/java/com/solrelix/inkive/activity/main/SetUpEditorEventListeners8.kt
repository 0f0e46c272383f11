/*
 * Forwards the element array to the shared selection handler with value false, which marks a plain
 * selection and not a double tap.
 */
package com.solrelix.inkive.activity.main

import kotlin.jvm.functions.Function3

import org.json.JSONArray
import org.json.JSONObject

internal class SetUpEditorEventListeners8(private val onSelectedOrDoubleTappedElement: SetUpEditorEventListeners7) : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(value: JSONObject?, error: JSONArray?, data: String?) {
        onSelectedOrDoubleTappedElement(false, error)
    }
}
