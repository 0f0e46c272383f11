/*
 * True for printable projects when isPro() holds or the project isn't paid; Action30 returns the
 * opposite for every input.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isPro
import org.json.JSONObject

internal object Action31 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return project.isPrintable() && (isPro() || !project.isPaid())
    }
}
