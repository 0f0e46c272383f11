/*
 * Passes the "id" string of the event object to the crop-controls listener, so both the object and
 * its id must be present.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class ShowCropControlsAdapter(private val showCropControls: ShowCropControlsListener) : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) = showCropControls(p1!!.getString("id"))
}
