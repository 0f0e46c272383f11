/*
 * Handles a background-updated editor callback. It finds the first background element, rebuilds
 * the layers when a redo is in progress and schedules an action refresh on the main thread. It
 * also restarts a removal that is pending for the background.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.core.util.launchOnMain
import org.json.JSONArray
import org.json.JSONObject

class BackgroundUpdatedListener(
    private val activity: DesignEditorActivity
) : ((JSONObject?, JSONArray?, String?) -> Unit) {
    override fun invoke(d: JSONObject?, a: JSONArray?, s: String?) {
        val background = activity.elements.firstOrNull { it.type == ElementType.background }

        if (background != null) {
            // Layers are prepared only during a redo, and BackgroundUpdatedLayersCallback clears
            // isRedoing when it runs.
            if (activity.isRedoing) {
                activity.prepareLayers("background", BackgroundUpdatedLayersCallback(activity, background))
            }
        }

        if (background != null)
            activity.launchOnMain(block = BackgroundUpdatedActionsRefresh(background))

        // A pending removal keyed "background" is restarted with 500L.
        if (activity.backRemovalJs == "background")
            activity.startBackRemovalIfPending(500L, "background")
    }
}
