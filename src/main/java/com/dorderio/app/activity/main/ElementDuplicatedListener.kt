/*
 * Moves the selection to the copy the editor just duplicated, read from the payload's "id", or
 * null without a payload.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class ElementDuplicatedListener(val activity: DesignEditorActivity) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override operator fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        activity.onElementSelected(data?.getString("id"))
    }
}
