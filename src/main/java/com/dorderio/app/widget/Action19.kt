/*
 * Requires the share-file feature and rejects only a PDF project under isEnterprise(), the exact
 * case ActionEXPORT1 accepts; non-PDF projects pass without calling isEnterprise().
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasFeature
import com.dorderio.app.utilities.isEnterprise
import org.json.JSONObject

internal object Action19 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return (!project.isPdf() || !isEnterprise()) && hasFeature("function_share_file", pageFeatures)
    }
}
