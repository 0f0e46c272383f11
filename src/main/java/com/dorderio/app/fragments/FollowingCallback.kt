package com.dorderio.app.fragments

import com.dorderio.app.activity.adapter.ContactItem
import com.dorderio.app.network.ApiRequestCallback

/**
 * Shows the app's users whom the user follows (step 7): each value of the answer's object is one
 * person, followed (91), or asked for and not yet approved (90) when his "following" is 2.
 */
class FollowingCallback(private val activity: ConnectActivity) : ApiRequestCallback() {
    override fun parseResponse(): Any? {
        val response = responseJson ?: return null
        val users = ArrayList<ContactItem>()
        for (key in response.keys()) {
            val user = response.optJSONObject(key) ?: continue
            val status = if (user.optInt("following") == 2) 90 else 91
            users.add(ContactItem(user.optString("profile_picture"), status, user.optString("username"), user.optString("user_id"), user.optString("email"), 0))
        }
        activity.setList(users, 7)
        return null
    }
}
