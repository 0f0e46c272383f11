/*
 * Text watcher on the search field that copies the current text into the activity's searchQuery
 * and hands it to TeamPickerActivity.search, together with the adapter built for the following
 * list.
 */
package com.solrelix.inkive.activity.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.solrelix.inkive.activity.adapter.FriendsAdapter;

final class TeamPickerActivity$3 implements TextWatcher {
    final TeamPickerActivity activity;
    final EditText editText;
    final FriendsAdapter adapter;

    TeamPickerActivity$3(TeamPickerActivity activity, EditText editText, FriendsAdapter adapter) {
        this.activity = activity;
        this.editText = editText;
        this.adapter = adapter;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        // searchQuery must be set before search runs, because search compares it with
        // lastSearchQuery to decide whether anything changed.
        activity.searchQuery = editText.getText().toString();

        TeamPickerActivity.search(activity, adapter);

    }

}
