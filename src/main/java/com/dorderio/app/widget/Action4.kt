/*
 * True only outside business mode for a project that is neither shared nor locked; any one of
 * these fails it.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isBusiness
import org.json.JSONObject

internal object Action4 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return !isBusiness() && !project.isShared() && !project.isLocked()
    }
}
