/*
 * Stateless adapter that forwards the reason, exception and optional JSON to the activity's
 * onLicenseError.
 */
package com.dorderio.app.activity.main

import org.json.JSONObject

internal object LicenseErrorHandler : (DesignEditorActivity, String, Throwable, JSONObject?) -> Unit {

    override fun invoke(activity: DesignEditorActivity, reason: String, e: Throwable, json: JSONObject?) {
        activity.onLicenseError(reason, e, json)
    }
}
