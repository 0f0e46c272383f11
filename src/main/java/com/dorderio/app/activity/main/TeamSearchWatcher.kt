/*
 * Starts a team-member search on every edit of the search field.
 */
package com.dorderio.app.activity.main

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Searches for the text of [field] on each change of it. */
class TeamSearchWatcher(private val activity: TeamPickerActivity, private val field: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Stored first: the search call below gets no text of its own, only the picker and its
        // adapter.
        activity.searchText = field.text.toString()
        TeamPickerActivity.searchTeamMembers(activity, activity.adapter)
    }

    override fun afterTextChanged(s: Editable?) {}
}
