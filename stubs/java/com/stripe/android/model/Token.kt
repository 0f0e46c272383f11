// Stand-in for Stripe's Token (com.stripe.android:payments-model), which can't be had here: only
// the members that the app calls.
package com.stripe.android.model

import org.json.JSONObject

/** A card token that Stripe made ("tok_..."), as read from its JSON. */
data class Token(
    val id: String,
    val type: String?,
    val livemode: Boolean
) {
    companion object {
        /** The token of [jsonObject]; null when it is no token object. */
        fun fromJson(jsonObject: JSONObject?): Token? {
            if (jsonObject == null || jsonObject.optString("object") != "token") return null
            val id = jsonObject.optString("id").takeIf { it.isNotEmpty() } ?: return null
            return Token(id, jsonObject.optString("type").takeIf { it.isNotEmpty() }, jsonObject.optBoolean("livemode"))
        }
    }
}
