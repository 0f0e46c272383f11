/*
 * Writes a page's stringified JS result into that page's file, then records the stored version
 * number in user preferences under a key built from the page id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Page
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.setPref
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.logWarning
import org.json.JSONArray
import org.json.JSONObject

class StoreHistoryVersionHandler(
    private val page: Page,
    val version: Int,
    val activity: DesignEditorActivity
) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(result: JSONObject?, jsForwardResult: JSONArray?, jsStringified: String?) {
        try {
            // outputStream replaces the file's previous content, and use closes both streams.
            page.file().outputStream().use { out ->
                jsStringified!!.byteInputStream().use { input ->
                    input.copyTo(out)
                }
            }

            // The preference is written only after the copy completes, so a failed write leaves
            // the earlier recorded version in place. For example, page id 7 with version 3 sets
            // prefsKeyLatestVersionStoredForId_7 to 3.
            setPref(userPrefs(), "prefsKeyLatestVersionStoredForId_${page.id}", version)

            logInfo("Successfully stored version $version")
        } catch (t: Throwable) {
            logWarning(Exception(
                "Unable to store current version $version for project ${activity.project} (ID ${activity.projectId}) and design ${page.id}",
                t
            ))
        }
    }
}
