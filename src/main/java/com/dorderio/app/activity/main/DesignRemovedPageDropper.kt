package com.dorderio.app.activity.main

import android.webkit.WebView
import org.json.JSONObject

/**
 * Counts down the pending saves and drops the saved page from the project's pages, then refreshes the preview.
 */
internal class DesignRemovedPageDropper(val activity: DesignEditorActivity) : Function3<JSONObject?, Int, WebView?, Unit> {
    override fun invoke(data: JSONObject?, viewIndex: Int, web: WebView?) {
        val pageId = data?.optString("design_id")

        activity.project?.let { project ->
            project.pendingSaves--
            activity.refreshPageList()

            // This is -1 when no page matches, which leaves the pages list unchanged.
            val savedPageIndex = project.pages.indexOfFirst { it.designId == pageId }

            // A null pageId never removes a page, even if some page has a null designId.
            if (pageId != null && savedPageIndex >= 0) {
                project.pages.removeAt(savedPageIndex)

                activity.refreshPreview()
            } else {
                // When nothing was removed, the preview refresh waits until the activity is ready.
                activity.runOnReady {
                    activity.refreshPreview()
                }
            }
        }
   }
}
