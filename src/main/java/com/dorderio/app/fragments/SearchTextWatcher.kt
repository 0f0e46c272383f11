package com.dorderio.app.fragments

import android.text.Editable
import android.text.TextWatcher

/**
 * Follows the search box of [activity]'s list of [step]: the app's users (7) are searched for on the
 * back end, any other list is filtered by the text.
 */
class SearchTextWatcher(private val activity: ConnectActivity, private val step: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val text = activity.searchInput.text.toString()
        if (step == 7) {
            ConnectActivity.searchQuery = text
            activity.searchContacts(activity.adapter)
        } else {
            ConnectActivity.lastSearch = text
            activity.filterContacts(step)
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
