/*
 * Runs after a text element is created. It strips the surrounding quotes from the returned id,
 * applies the held spacing and colour, selects the element, and then reports it to the activity as
 * added.
 */
package com.dorderio.app.activity.main

import org.json.JSONObject

internal class AddLibraryTextSuccessCallback(private val joSpacing: JSONObject, private val color: String?, private val activity: DesignEditorActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        val params = JSONObject()
            .put("spacing", joSpacing)
            .put("color", color)
        val elementId = it.trim('"')

        activity.glWebView?.updateElement(elementId, params.toString())
        activity.glWebView?.runElementCommand("select", elementId)
        DesignEditorActivity.onElementAdded(activity, elementId)
    }
}
