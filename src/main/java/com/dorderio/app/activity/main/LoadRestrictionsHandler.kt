/*
 * Applies the restriction settings sent by the editor: it stores and logs them, shows both done
 * buttons when sharing or downloading is allowed, and applies restrictions to projects whose
 * status is 3.
 */
package com.dorderio.app.activity.main

import android.widget.ImageView
import com.dorderio.app.Ids.ViewIds
import com.dorderio.app.utilities.ViewUtils
import org.json.JSONObject

class LoadRestrictionsHandler(
    private val activity: DesignEditorActivity
) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        DesignEditorActivity.setSettings(activity, params)
        com.dorderio.core.util.Logger.log("restrictions: $params")
        if (DesignEditorActivity.canUseFunction(
                activity,
                "function_share_file"
            ) || DesignEditorActivity.canUseFunction(activity, "function_download_file")
        ) {
            // This handler only ever makes the buttons visible; when neither function is allowed,
            // their visibility is left unchanged.
            ViewUtils.setVisible(activity.findCachedViewById(ViewIds.ivEditorDoneL) as ImageView, true)
            ViewUtils.setVisible(activity.findCachedViewById(ViewIds.ivEditorDoneP) as ImageView, true)
        }
        if (DesignEditorActivity.getProject(activity)?.status == 3) {
            DesignEditorActivity.applyRestrictions(activity)
        }
    }
}
