/*
 * Result is project.isEditable() alone; page features and the conversion flag are ignored.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import org.json.JSONObject

internal object Action21 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean) = project.isEditable()
}
