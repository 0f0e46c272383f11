/*
 * Requires isPro() to be false, EditorUtils to report "page.resize" enabled, and the project to be
 * unlocked; evaluation stops at the first failing check.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.editor.EditorUtils
import com.dorderio.app.utilities.isPro
import org.json.JSONObject

internal object Action5 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return !isPro() && EditorUtils.isEnabled("page.resize") && !project.isLocked()
    }
}
