package com.dorderio.app.activity.main

import com.dorderio.app.activity.adapter.ContactItem
import com.dorderio.app.activity.adapter.ContactsAdapter
import com.dorderio.app.network.ApiRequestCallback
import com.solrelix.dorderio.R

/**
 * Shows the people that the search for [query] found ("content" > "friends"); an answer to a search
 * that a newer one replaced is dropped. A person whom the user follows can be picked as 95, another
 * as 96.
 */
class TeamSearchCallback(
    private val activity: TeamPickerActivity,
    private val query: String,
    private val adapter: ContactsAdapter
) : ApiRequestCallback() {
    override fun parseResponse(): Any? {
        if (query != activity.lastSearch) return null
        val friends = responseJson?.optJSONObject("content")?.optJSONArray("friends") ?: return null
        val items = ArrayList<ContactItem>()
        for (i in 0 until friends.length()) {
            val user = friends.optJSONObject(i) ?: continue
            items.add(activity.contactOf(user, if (user.optBoolean("status")) 95 else 96))
        }
        adapter.values = items
        adapter.notifyDataSetChanged()
        if (items.isEmpty()) activity.emptyView.setText(R.string.no_results)
        return null
    }
}
