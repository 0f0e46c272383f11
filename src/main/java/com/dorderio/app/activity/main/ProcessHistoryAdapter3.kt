/*
 * Hands the non-null history event object to the history listener, and the array and string
 * arguments go unused.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class ProcessHistoryAdapter3(private val processHistory: ProcessHistoryListener) : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) = processHistory.invoke(p1!!)
}
