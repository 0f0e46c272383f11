/*
 * Maps a JSON object to an (id, externalId) pair, both read with optString and a null default; it
 * returns null when either read gives null.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.optString
import org.json.JSONObject

internal object PendingLicenseMapper : Function1<JSONObject, Pair<String, String>?> {
    override fun invoke(obj: JSONObject): Pair<String, String>? {
        val providerId = optString("id", null, obj)
        val externalId = optString("externalId", null, obj)

        return if (providerId != null && externalId != null)
            providerId to externalId
        else
            null
    }
}
