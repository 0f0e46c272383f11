/*
 * Handles a restrictions response by parsing it into the activity's mediaRestrictions map, and
 * only for the background element's id.
 */
package com.dorderio.app.activity.main

import android.util.Log
import com.dorderio.app.model.ElementType
import com.dorderio.core.util.logException
import com.dorderio.core.util.toElementId
import java.util.concurrent.CancellationException
import org.json.JSONObject

internal class RestrictionsResponseAction(
    private val activity: DesignEditorActivity
) : Function1<JSONObject, Unit> {

    override fun invoke(joRestrictions: JSONObject) {
        val elementId = joRestrictions.optString("element_id")

        if (elementId == ElementType.background.toElementId) {
            try {
                // A missing restrictions value becomes "{}", an empty object; malformed JSON is
                // logged at error level and not thrown.
                activity.mediaRestrictions[elementId] = JSONObject(joRestrictions.optString("restrictions", "{}"))
            } catch (t: Throwable) {
                // Cancellation is thrown again so the catch-all does not swallow it.
                if (t is CancellationException) throw t
                logException(Log.ERROR, t)
            }
        }
    }
}
