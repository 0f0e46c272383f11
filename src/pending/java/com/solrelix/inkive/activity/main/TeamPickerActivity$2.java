/*
 * Handles the response to the following-list request made when the team picker opens. On success
 * without an error, it rebuilds followingUsers from every entry of the response object. In all
 * cases it then attaches a fresh FriendsAdapter over a copy of that list and installs a new search
 * watcher on the search field. The watcher is stored on the activity, so later text changes drive
 * TeamPickerActivity.search with this adapter.
 */
package com.solrelix.inkive.activity.main;

import android.view.View;
import android.widget.EditText;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.activity.adapter.FriendsAdapter;
import com.solrelix.inkive.activity.adapter.UserItem;
import com.solrelix.inkive.network.JsonCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class TeamPickerActivity$2 extends JsonCallback {
    final TeamPickerActivity activity;

    TeamPickerActivity$2(TeamPickerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSuccess() throws JSONException {
        // The progress bar is hidden before the error check, so it disappears on failure too.
        activity.progressBar.setVisibility(View.INVISIBLE);
        if (error == null) {

            // Cleared first so that a repeated response does not duplicate entries.
            activity.followingUsers.clear();

            Iterator<?> keys = response.keys();
            while (keys.hasNext()) {

                String key = (String) keys.next();
                JSONObject object = response.getJSONObject(key);

                // Missing fields fall back to empty strings, and the thumbnail reuses the profile
                // picture URL.
                String imageUrl = "";
                String name = "";
                String id = "";
                String thumb;

                if (object.has("profile_picture")) {
                    imageUrl = object.getString("profile_picture");
                }

                if (object.has("username")) {
                    name = object.getString("username");
                }

                if (object.has("user_id")) {
                    id = object.getString("user_id");
                }

                thumb = imageUrl;

                // Status is 95 by default and 97 when the user id is among the already-added ids
                // read in onCreate.
                int status = 95;

                if (object.has("user_id") && activity.userIds.contains(object.getString("user_id"))) {
                    status = 97;
                }

                UserItem userItem = new UserItem(imageUrl, status, name, id, thumb, 0);
                activity.followingUsers.add(userItem);
            }
        }

        activity.listView.setEmptyView(activity.findViewById(R.id.tvEmptyListViewItem));

        // The adapter gets a copy, so replacing or clearing its items in search never empties
        // followingUsers.
        final FriendsAdapter adapter = new FriendsAdapter(activity, activity.getUsersCopy());
        activity.listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final EditText editText = (EditText) activity.findViewById(R.id.etSearch);
        editText.setHint(R.string.search_dorderio_users);
        // The previous watcher is removed before the new one is added, so each text change
        // triggers search once rather than once per response received.
        editText.removeTextChangedListener(activity.searchWatcher);

        activity.searchWatcher = new TeamPickerActivity$3(activity, editText, adapter);

        editText.addTextChangedListener(activity.searchWatcher);
    }
}
