/*
 * Stores callbacks in nested maps: first by event name, then by a generated callback id. Adding to
 * these maps happens under `lock`. A callback registered through subscribeOnce is wrapped so that
 * its body runs while holding `invokeLock`, which means two such bodies never run at the same
 * time.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.Random

class EditorEventListener {

    val lock = Any()

    val invokeLock = Any()

    // Callbacks keyed by event name, then by callback id
    var callbacksByEvent: LinkedHashMap<String, MutableMap<String, (JSONObject, JSONArray, String) -> Unit>> = LinkedHashMap()

    var onceCallbacks: LinkedHashMap<String, MutableMap<String, (JSONObject, JSONArray, String) -> Unit>> = LinkedHashMap()

    /**
     * This method takes no lock of its own, so callers hold `lock` around it. Reusing an id under
     * the same event replaces the callback already stored there. The id passed in is returned
     * unchanged.
     */
    fun addCallback(event: String, callbackId: String, callback: (JSONObject, JSONArray, String) -> Unit): String {

        val map = callbacksByEvent.getOrPut(event) { mutableMapOf() }

        map[callbackId] = callback

        return callbackId
    }

    /**
     * Joins the nanoTime digits with a random number from 0 to 998. For example, 123456789 and 42
     * give "12345678942".
     */
    fun newCallbackId() = "" + System.nanoTime() + Random().nextInt(999)

    fun subscribe(event: String, callback: (JSONObject, JSONArray, String) -> Unit) {
        synchronized(lock) {
            addCallback(event, newCallbackId(), callback)
        }
    }

    fun subscribeOnce(eventName: String, callback: (JSONObject, JSONArray, String) -> Unit): String {
        synchronized(lock) {
            val callbackId = "once" + newCallbackId()
            return addCallback(eventName, callbackId) { jsonObject, jsonArray, message ->
                synchronized(invokeLock) {
                    callback(jsonObject, jsonArray, message)
                }
            }
        }
    }
}
