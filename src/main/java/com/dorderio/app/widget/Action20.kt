/*
 * True for watermarked projects, except PDFs when isEnterprise() holds; that exclusion is the
 * negation of ActionEXPORT1's condition.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isEnterprise
import org.json.JSONObject

internal object Action20 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return (!project.isPdf() || !isEnterprise()) && project.isWatermarked()
    }
}
