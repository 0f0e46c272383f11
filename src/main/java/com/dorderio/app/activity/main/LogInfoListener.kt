/*
 * Writes all three arguments of the editor's log-info event, including nulls, to the debug log.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.Logger

import org.json.JSONArray
import org.json.JSONObject

object LogInfoListener : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        Logger.debug("editor.get.log_info: $p1, $p2, $p3")
    }
}
