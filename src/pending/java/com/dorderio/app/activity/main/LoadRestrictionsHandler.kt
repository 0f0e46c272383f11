package com.dorderio.app.activity.main

import android.widget.ImageView
import com.dorderio.app.ids.ViewIds
import com.dorderio.app.utilities.ViewUtils
import org.json.JSONObject

class LoadRestrictionsHandler(
    private val activity: EdgelessEditorActivity
) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        EdgelessEditorActivity.setSettings(activity, params)
        com.dorderio.core.util.Logger.log("restrictions: $params")
        // Both done buttons show if either sharing or downloading is allowed; nothing here ever
        // hides them.
        if (EdgelessEditorActivity.canUseFunction(
                activity,
                "function_share_file"
            ) || EdgelessEditorActivity.canUseFunction(activity, "function_download_file")
        ) {
            ViewUtils.setVisible(activity.findCachedViewById(ViewIds.ivEditorDoneL) as ImageView, true)
            ViewUtils.setVisible(activity.findCachedViewById(ViewIds.ivEditorDoneP) as ImageView, true)
        }
        // Restrictions apply only at status 3; a null project skips them.
        if (EdgelessEditorActivity.getProject(activity)?.status == 3) {
            EdgelessEditorActivity.applyRestrictions(activity)
        }
    }
}
