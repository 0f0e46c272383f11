package com.dorderio.app.fragments

import android.view.View
import android.widget.TextView
import com.dorderio.app.activity.adapter.ContactItem
import com.dorderio.app.activity.adapter.ContactsAdapter
import com.dorderio.app.network.ApiRequestCallback
import com.solrelix.dorderio.R

/**
 * Shows the app's users that the search for [query] found ("content" > "friends"); an answer to a
 * search that a newer one replaced is dropped. A person is not followed (92), followed (91) or
 * asked for (90) when his "status" is set and he is not "active" yet.
 */
class SearchCallback(
    private val activity: ConnectActivity,
    private val query: String,
    private val adapter: ContactsAdapter
) : ApiRequestCallback() {
    override fun parseResponse(): Any? {
        if (query != ConnectActivity.lastSearch) return null
        activity.progressBar.visibility = View.GONE
        val friends = responseJson?.optJSONObject("content")?.optJSONArray("friends") ?: return null
        val items = ArrayList<ContactItem>()
        for (i in 0 until friends.length()) {
            val user = friends.optJSONObject(i) ?: continue
            val status = if (!user.optBoolean("status")) 92 else if (user.optString("active") == "1") 91 else 90
            items.add(ContactItem(user.optString("profile_picture"), status, user.optString("username"), user.optString("user_id"), user.optString("email"), 0))
        }
        adapter.values = items
        adapter.notifyDataSetChanged()
        if (items.isEmpty()) activity.findViewById<TextView>(R.id.empty_activity_list_item).setText(R.string.no_results)
        return null
    }
}
