/*
 * Result is EditorUtils.isEnabled("page.history") alone; the project, page features and conversion
 * flag are not consulted.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.editor.EditorUtils
import org.json.JSONObject

internal object ActionVERSIONS1 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return EditorUtils.isEnabled("page.history")
    }
}
