package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.activity.adapter.ContactItem
import com.dorderio.app.network.ApiRequestCallback

/**
 * Reads the followers or following list: each value of the answer's object is one person, its
 * "following" flag (1 followed, 2 requested) giving the row's follow state; then shows the list.
 */
class FollowersLoadCallback(private val activity: FollowersActivity) : ApiRequestCallback() {
    override fun parseResponse(): Any? {
        activity.progressBar.visibility = View.INVISIBLE
        responseJson?.let { response ->
            activity.users.clear()
            for (key in response.keys()) {
                val user = response.optJSONObject(key) ?: continue
                val status = when (user.optInt("following")) {
                    1 -> 91
                    2 -> 90
                    else -> 92
                }
                activity.users.add(ContactItem(user.optString("profile_picture"), status, user.optString("username"),
                    user.optString("user_id"), user.optString("email"), 0))
            }
        }
        activity.populateList()
        return null
    }
}
