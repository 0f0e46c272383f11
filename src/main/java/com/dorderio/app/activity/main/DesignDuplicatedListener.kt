/*
 * Handles a design-duplicated editor event exactly as an added design: it sets applyingVersion and
 * the shared pageAdded reference, and ignores all arguments.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class DesignDuplicatedListener(
    private val editor: DesignEditorActivity,
    private val pageAdded: Ref.BooleanRef
) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(jo: JSONObject?, array: JSONArray?, request: String?) {
        editor.applyingVersion = true
        // Any holder of the same BooleanRef sees this flag once the call returns.
        pageAdded.element = true
    }
}
