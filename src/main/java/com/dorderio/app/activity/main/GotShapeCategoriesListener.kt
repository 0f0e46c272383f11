/*
 * Turns the editor's shape category array into a "cmdGotShapeCategories" command event that
 * carries the values collected under "name", and sends it with 0L. A null array sends nothing.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.json.collectValues
import com.dorderio.app.model.CommandEvent

import org.json.JSONArray
import org.json.JSONObject

object GotShapeCategoriesListener : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        p2?.let { categories ->
            CommandEvent("cmdGotShapeCategories", collectValues(categories, "name")).send(0L)
        }
    }
}
