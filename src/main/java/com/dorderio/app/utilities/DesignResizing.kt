package com.dorderio.app.utilities

import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.sendJsonCommand
import com.dorderio.app.model.Project
import org.json.JSONObject

/**
 * Resizes page [page] (0-based) of [project] to [width] x [height] in [unit], the size of [name]:
 * the editor's page changes its page, and the project keeps the new size.
 */
fun DesignEditorActivity.resizeDesign(project: Project, page: Int, width: Float, height: Float, unit: String, name: String) {
    Logger.event("Editor: Resize to $name")
    sendJsonCommand(webView, "resize", JSONObject().put("page", page).put("width", width).put("height", height).put("unit", unit).toString())
    project.pages.getOrNull(page)?.let {
        it.width = width.toDouble()
        it.height = height.toDouble()
        it.unit = unit
    }
}
