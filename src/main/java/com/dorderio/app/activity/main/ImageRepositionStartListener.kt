/*
 * Puts the activity into repositioning mode when an image reposition starts, exactly as
 * BackgroundRepositionStartListener does.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class ImageRepositionStartListener(val activity: DesignEditorActivity) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override operator fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        activity.startRepositioning()
    }
}
