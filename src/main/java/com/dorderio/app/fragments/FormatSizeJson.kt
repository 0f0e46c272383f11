/*
 * Builds a JSONObject of the format's width, height and unit; org.json drops a key whose value is
 * null.
 */
package com.dorderio.app.fragments

import org.json.JSONObject
import com.dorderio.app.model.LayoutFormat as ProjectFormat

internal class FormatSizeJson(private val format: ProjectFormat?) : () -> JSONObject {
    override fun invoke() = JSONObject().apply {
        put("width", format?.width)
        put("height", format?.height)
        put("unit", format?.unit)
    }
}
