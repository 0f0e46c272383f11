/*
 * Allows download for printable projects with the download-file feature; while a conversion runs,
 * the predicate from ORDER_PRINT's block() must also accept the same arguments.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasFeature
import org.json.JSONObject

internal object Action18 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return project.isPrintable() && hasFeature("function_download_file", pageFeatures) && (!conversionInProgress || Action.ORDER_PRINT.block()(project, pageFeatures, conversionInProgress))
    }
}
