/*
 * Stateless singleton that logs all three arguments of the log-info editor event on one info line.
 * Null values print as "null" through the string template.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.CoreUtils
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

object GetLogInfoListener : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(jo: JSONObject?, array: JSONArray?, request: String?) {
        CoreUtils.logInfo("editor.get.log_info: $jo, $array, $request")
    }
}
