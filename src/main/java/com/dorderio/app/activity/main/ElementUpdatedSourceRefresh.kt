/*
 * Coroutine body that copies the source URL from an element-updated payload onto the element with
 * the matching id and derives a thumbnail URL when the URL is valid. It then recomputes that
 * element's actions, rebuilds the action list over all elements, and hands the list to the
 * activity only when RemoveBackground availability differs.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.utilities.toThumbUrl
import com.dorderio.core.util.ActivityHolder
import com.dorderio.core.util.isValidUrl
import com.dorderio.core.util.jsonString
import com.dorderio.core.util.runOnActivity
import org.json.JSONObject

class ElementUpdatedSourceRefresh(
    private val joParams: JSONObject?,
    private val id: String?
) : (suspend (ActivityHolder<DesignEditorActivity>) -> Unit) {
    override suspend fun invoke(c: ActivityHolder<DesignEditorActivity>) {
        val activity = c.activityRef.get() ?: return
        val elements = activity.elements
        // Reads source.url; a missing payload, source object or url leaves every element
        // unchanged.
        val url = joParams?.optJSONObject("source")?.jsonString("url")

        if (url != null) {
            elements.find { it.id == id }?.let { element ->
                element.url = url

                // An invalid URL is still stored in url, while thumbUrl keeps its previous value.
                if (isValidUrl(url))
                    element.thumbUrl = toThumbUrl(url, "/thumb/")

                // This return leaves the whole invoke, so the rebuild below is skipped if the
                // activity was released.
                val activity2 = c.activityRef.get() ?: return
                element.updateApplicableActions(activity2)
            }
        }

        val activity3 = c.activityRef.get() ?: return
        val actions = EditorActivity.getElementActions(1, activity3, elements, false)

        // A released activity gives null here, which differs from any Boolean, so the setter is
        // still scheduled.
        if (actions != null && (c.activityRef.get()?.items?.any { it.type == ElementActionType.RemoveBackground } != actions.any { it.type == ElementActionType.RemoveBackground })) {
            c.runOnActivity(ElementUpdatedActionsSetter(actions))
        }
    }
}
