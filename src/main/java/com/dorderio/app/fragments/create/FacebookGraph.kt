package com.dorderio.app.fragments.create

import androidx.core.os.bundleOf
import com.facebook.AccessToken
import com.facebook.GraphRequest
import org.json.JSONObject

/**
 * The objects under "data" that the Facebook Graph API answers at [path] with [fields], for the
 * signed-in Facebook user, read on the calling thread; empty without a Facebook sign-in.
 */
fun fetchFacebookList(path: String, fields: String): List<JSONObject> {
    val token = AccessToken.getCurrentAccessToken() ?: return emptyList()
    val data = GraphRequest(token, path, bundleOf("fields" to fields, "limit" to "100"))
        .executeAndWait().jsonObject?.optJSONArray("data") ?: return emptyList()
    return (0 until data.length()).mapNotNull { data.optJSONObject(it) }
}
