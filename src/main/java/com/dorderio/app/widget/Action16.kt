/*
 * Allows plain printing when printing is enabled, the print-file feature is present, the project
 * is printable and no allowed print order applies; Action17 takes the opposite print-order case.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasFeature
import com.dorderio.app.utilities.isPrintEnabled
import com.dorderio.app.utilities.isPrintOrderAllowed
import org.json.JSONObject

internal object Action16 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        // When every page is in px, or there are no pages, this passes only if the layout unit
        // exists and isn't px, for example "mm".
        return isPrintEnabled()
                && hasFeature("function_print_file", pageFeatures)
                && project.isPrintable()
                && (project.isPrintOrdered() != true || !pageFeatures.isPrintOrderAllowed())
                && (
                    !project.pages.all { it.unit() == "px" }
                        || project.layoutFormat()?.unit()?.let { it != "px" } == true
                    )
    }
}
