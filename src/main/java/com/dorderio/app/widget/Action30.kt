/*
 * Exact negation of Action31: true when the project isn't printable, or when it is paid and
 * isPro() is false.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isPro
import org.json.JSONObject

internal object Action30 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return !project.isPrintable() || (!isPro() && project.isPaid())
    }
}
