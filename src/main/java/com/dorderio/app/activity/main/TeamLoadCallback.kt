package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.activity.adapter.ContactItem
import com.dorderio.app.network.ApiRequestCallback
import org.json.JSONObject

/**
 * Reads the people whom the user follows: each value of the answer's object is one person, who
 * can be picked (95) unless the intent named them as added already (97); then shows the list.
 */
class TeamLoadCallback(private val activity: TeamPickerActivity) : ApiRequestCallback() {
    override fun parseResponse(): Any? {
        activity.progressBar.visibility = View.INVISIBLE
        responseJson?.let { response ->
            activity.users.clear()
            for (key in response.keys()) {
                val user = response.optJSONObject(key) ?: continue
                activity.users.add(activity.contactOf(user, 95))
            }
        }
        activity.setupList()
        return null
    }
}

/** The row of the person [user] of an answer: [status] unless the intent named them as added (97). */
internal fun TeamPickerActivity.contactOf(user: JSONObject, status: Int): ContactItem {
    val id = user.optString("user_id")
    val email = user.optString("email")
    val added = id in addedIds || email.isNotEmpty() && email in addedEmails
    return ContactItem(user.optString("profile_picture"), if (added) 97 else status, user.optString("username"), id, email, 0)
}
