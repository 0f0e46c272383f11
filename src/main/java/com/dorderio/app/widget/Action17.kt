/*
 * Allows ordered printing under the same enablement, feature and printability checks as Action16,
 * but requires isPrintOrdered() to be exactly true and print orders to be allowed by the page
 * features; a null order flag fails.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasFeature
import com.dorderio.app.utilities.isPrintEnabled
import com.dorderio.app.utilities.isPrintOrderAllowed
import org.json.JSONObject

internal object Action17 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return isPrintEnabled()
                && hasFeature("function_print_file", pageFeatures)
                && project.isPrintable()
                && project.isPrintOrdered() == true
                && pageFeatures.isPrintOrderAllowed()
    }
}
