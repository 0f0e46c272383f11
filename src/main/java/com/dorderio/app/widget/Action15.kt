/*
 * True only for a PDF project with two or more pages; pageCount() is skipped for non-PDF projects.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import org.json.JSONObject

internal object Action15 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return project.isPdf() && project.pageCount() > 1
    }
}
