/*
 * Ignores the project, features and conversion flag entirely; the result is just whatever
 * isSubscribed() returns.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isSubscribed
import org.json.JSONObject

internal object Action14 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean) = isSubscribed()
}
