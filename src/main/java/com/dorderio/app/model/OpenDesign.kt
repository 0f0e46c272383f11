package com.dorderio.app.model

import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.sendJsonCommand
import org.json.JSONObject

/**
 * Opens the design [designId] of [p] on the editor's page, at the page that was visited last when
 * [restoreLastPageVisited] (else the first); [useLocalImages] lets the page use the pictures kept on
 * the device.
 */
fun DesignEditorActivity.openDesign(p: Project, designId: String?, restoreLastPageVisited: Boolean, useLocalImages: Boolean) {
    if (!restoreLastPageVisited || currentPage !in 1..p.pages.size) currentPage = 1
    sendJsonCommand(webView, "open_design", JSONObject().put("id", designId ?: p.id).put("page", currentPage).put("local_images", useLocalImages).toString())
    refreshPageList()
}
