/*
 * Handles the response of a friends search request. Each entry of content.friends becomes a
 * UserItem, and local users whose names contain the query are added. The merged list is sorted
 * when local matches were added and is then swapped into the adapter. Finally the activity's
 * searching flag is cleared, so queued delayed retries can run the next query.
 */
package com.solrelix.inkive.activity.main;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.activity.adapter.FriendsAdapter;
import com.solrelix.inkive.activity.adapter.UserItem;
import com.solrelix.inkive.network.JsonCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeamPickerActivity$5 extends JsonCallback {
    final TeamPickerActivity activity;
    final FriendsAdapter adapter;

    TeamPickerActivity$5(TeamPickerActivity activity, FriendsAdapter adapter) {
        super();
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void onSuccess() throws JSONException {
        if (response.has("content")) {

            JSONObject content = response.getJSONObject("content");
            JSONArray users = content.getJSONArray("friends");

            final ArrayList<UserItem> items = new ArrayList<UserItem>();

            if (users.length() > 0) {

                for (int i = 0; i < users.length(); i++) {

                    JSONObject o = users.getJSONObject(i);

                    // Here getString requires profile_picture, username and user_id, unlike the
                    // following-list handler, which defaults missing fields to empty strings.
                    String userThumb = o.getString("profile_picture");

                    String userName = o.getString("username");
                    String userId = o.getString("user_id");

                    int userStatus;
                    // Status is 95 when the entry's status is true and 96 otherwise; 97 overrides
                    // both when the id is among the already-added ids.
                    if (o.has("status") && o.getBoolean("status")) {

                        userStatus = 95;

                    } else {

                        userStatus = 96;
                    }

                    if (o.has("user_id") && activity.userIds.contains(o.getString("user_id"))) {

                        userStatus = 97;
                    }

                    UserItem userItem = new UserItem(userThumb, userStatus, userName, userId, userThumb, 0);
                    items.add(userItem);
                }
            }

            final ArrayList<UserItem> localUsersToAdd = new ArrayList<UserItem>();

            if (activity.hasLocalUsers) {

                String query = activity.searchQuery;
                int charLength = query.length();

                for (int i = 0; i < activity.localUsers.size(); i++) {

                    boolean add = false;

                    UserItem u = activity.localUsers.get(i);

                    String name = u.name;
                    // This is a case-insensitive substring match with the query quoted, so regex
                    // characters match literally; names shorter than the query are skipped up
                    // front. For the query "an", "Dan" and "ANNA" match but "Al" does not.
                    if (charLength <= name.length() && Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(name).find()) {

                        add = true;
                    }

                    if (add) {

                        localUsersToAdd.add(u);
                    }
                }
            }

            // Sorting, in UserItem's natural order, happens only when local matches were merged;
            // otherwise the server's order is kept.
            if (localUsersToAdd.size() > 0) {

                items.addAll(localUsersToAdd);
                Collections.sort(items);
            }

            adapter.items = items;
            adapter.notifyDataSetChanged();

            // An empty result replaces the searching text on the empty view with a no-results
            // message.
            if (items.size() == 0) {
                activity.emptyView.setText(R.string.no_results);
            }
        }

        // Reset even when the response has no content, so a queued retry or the next search is not
        // blocked.
        activity.searching = false;
    }
}
