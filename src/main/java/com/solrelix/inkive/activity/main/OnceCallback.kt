package com.solrelix.inkive.activity.main

import org.json.JSONArray
import org.json.JSONObject

class OnceCallback(
        private val callback: (JSONObject?, JSONArray?, String?) -> Unit,
        private val callbacks: MutableList<OnceCallback?>,
        private val index: Int
) : (JSONObject?, JSONArray?, String?) -> Unit{

    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        callback.invoke(p1, p2, p3)
        // After running, this clears the entry at its stored index in the shared list.
        callbacks[index] = null
    }

}
