package com.dorderio.app.activity.main

import android.text.Editable
import android.text.TextWatcher
import com.dorderio.app.activity.adapter.ContactItem

/** Filters [shown], the adapter's list, to the people whose name holds the typed text, ignoring case. */
class FollowersSearchWatcher(private val activity: FollowersActivity, private val shown: MutableList<ContactItem>) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val text = s?.toString().orEmpty()
        shown.clear()
        activity.users.filterTo(shown) { it.name.contains(text, ignoreCase = true) }
        activity.adapter.notifyDataSetChanged()
    }

    override fun afterTextChanged(s: Editable?) {}
}
