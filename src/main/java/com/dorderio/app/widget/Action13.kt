/*
 * True only when hasFeature finds "function_share_file" in the page features and canShareFile()
 * also holds; canShareFile() is skipped when the feature is absent.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.canShareFile
import com.dorderio.app.utilities.hasFeature
import org.json.JSONObject

internal object Action13 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return hasFeature("function_share_file", pageFeatures) && canShareFile()
    }
}
