/*
 * Result depends only on isBusiness(); the project, page features and conversion flag are never
 * read.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isBusiness
import org.json.JSONObject

internal object Action3 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return isBusiness()
    }
}
