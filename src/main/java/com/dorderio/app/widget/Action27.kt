/*
 * True only for projects that are both printable and paid; other arguments are ignored.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import org.json.JSONObject

internal object Action27 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean) = project.isPrintable() && project.isPaid()
}
