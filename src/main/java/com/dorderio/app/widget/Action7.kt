/*
 * True for PDF projects when isSubscribed() holds and isPro() does not; later checks are skipped
 * once an earlier one fails.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isPro
import com.dorderio.app.utilities.isSubscribed
import org.json.JSONObject

internal object Action7 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return isSubscribed() && project.isPdf() && !isPro()
    }
}
