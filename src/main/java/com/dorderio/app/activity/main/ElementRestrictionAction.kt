package com.dorderio.app.activity.main

import org.json.JSONObject

/**
 * Takes one restriction of the template's elements ([restriction]: its element "id" or its
 * "type", and its rules) into the editor's restrictions, which the layers are built with.
 */
class ElementRestrictionAction(private val activity: DesignEditorActivity) : (JSONObject) -> Unit {
    override fun invoke(restriction: JSONObject) {
        val key = restriction.optString("id").ifEmpty { restriction.optString("type") }
        if (key.isEmpty()) return
        activity.restrictionsByType.put(key, restriction)
        activity.mediaRestrictions[key] = restriction
    }
}
