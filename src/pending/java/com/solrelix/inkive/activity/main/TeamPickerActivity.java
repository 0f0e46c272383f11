/*
 * Activity that lets the user pick people to add to a project's team, titled according to the
 * teamUpType extra. onCreate reads the project, the mode and the ids of users already added, then
 * requests the list of followed users; that callback fills followingUsers and wires up the search
 * field. Search text flows through search, which either restores the followed list, clears it with
 * a hint, or sends a server search. The searching flag and a 500 ms retry keep one search request
 * in flight at a time.
 */
package com.solrelix.inkive.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.activity.adapter.FriendsAdapter;
import com.solrelix.inkive.activity.adapter.UserItem;
import com.solrelix.inkive.model.AGProject;
import com.solrelix.inkive.network.ApiRequest;
import com.solrelix.inkive.utilities.AppUtils;
import com.solrelix.inkive.utilities.PreferenceStore;
import com.facebook.Session;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamPickerActivity extends AppCompatActivity {

    private static final String TAG = TeamPickerActivity.class.getSimpleName();

    ListView listView;
    /**
     * Full followed list; search works only on copies of it from getUsersCopy or on server
     * results.
     */
    ArrayList<UserItem> followingUsers = new ArrayList<UserItem>();
    ArrayList<UserItem> localUsers = new ArrayList<UserItem>();
    /**
     * Ids of users already added, taken from argAlreadyAddedUsers; list items with a matching id
     * get status 97.
     */
    public HashSet<String> userIds = new HashSet<String>();
    public HashSet<String> socialIds = new HashSet<String>();
    public AGProject project;
    public String teamUpType;
    /**
     * Gates the merging of matching localUsers into search results.
     */
    boolean hasLocalUsers;
    private ActionBar actionBar;
    private PreferenceStore prefs;
    ProgressBar progressBar;
    /**
     * True while a friends search request is outstanding; set in search and cleared by its
     * callback.
     */
    boolean searching;
    /**
     * Last query acted on. It starts empty, so an initial empty query does nothing.
     */
    String lastSearchQuery = "";
    String searchQuery;
    TextView emptyView;
    TextWatcher searchWatcher;

    // Searches for the current query; while a search is still running, tries again after a delay
    static void search(TeamPickerActivity activity, FriendsAdapter adapter) {
        // Debounce: while a request runs, the call is re-posted every 500 ms until searching
        // clears, and each retry re-reads searchQuery.
        if (activity.searching) {

            new Handler().postDelayed(new TeamPickerActivity$4(activity, adapter), 500L);

        } else if (!activity.lastSearchQuery.equals(activity.searchQuery)) {

            activity.lastSearchQuery = activity.searchQuery;
            new StringBuilder("WILL BE SEARCHING: ").append(activity.searchQuery);

            // An empty query restores the full followed list, one or two characters clear the list
            // and show a hint, and three or more send a request. For example, "ab" shows the hint
            // and "abc" searches.
            if (activity.searchQuery.length() == 0) {

                adapter.items = activity.getUsersCopy();
                adapter.notifyDataSetChanged();

            } else if (activity.searchQuery.length() < 3) {

                adapter.items.clear();
                adapter.notifyDataSetChanged();
                activity.emptyView.setText(R.string.type_at_least_3_charactets_to_search);

            } else {

                // Set before the request so that keystrokes arriving meanwhile are deferred rather
                // than starting parallel searches.
                activity.searching = true;
                activity.emptyView.setText(R.string.searching);

                RequestBody body = new FormEncodingBuilder().add("search", activity.searchQuery).build();
                ApiRequest request = new ApiRequest(activity, "friends/search", body);
                request.execute(new TeamPickerActivity$5(activity, adapter));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_picker_activity);

        project = getIntent().getParcelableExtra("argAgProject");

        teamUpType = getIntent().getStringExtra("argTeamUpType");

        // Hide soft keyboard by default
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        prefs = new PreferenceStore(getApplicationContext());
        actionBar = AppUtils.setupActionBar(this);
        String title = "";
        // Only "admins" and "tagged" get a title; any other mode leaves it empty.
        if (teamUpType.equals("admins")) {

            title = getString(R.string.add_as_a_codesygner);

        } else if (teamUpType.equals("tagged")) {

            title = getString(R.string.tag_action);
        }
        AppUtils.configureActionBar(actionBar, title, true, false, false);

        ImageButton back = (ImageButton) actionBar.getCustomView().findViewById(R.id.back_step);
        back.setOnClickListener(new TeamPickerActivity$1(this));

        try {

            // The already-added users arrive as a JSON array string. A parse error is only logged,
            // leaving whatever ids were read before it.
            JSONArray alreadyAddedUsers = new JSONArray(getIntent().getStringExtra("argAlreadyAddedUsers"));
            for (int i = 0; i < alreadyAddedUsers.length(); i++) {

                JSONObject o = alreadyAddedUsers.getJSONObject(i);

                if (o.has("user_id")) {

                    userIds.add(o.getString("user_id"));
                }

                if (o.has("social_id")) {

                    socialIds.add(o.getString("social_id"));
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        emptyView = (TextView) findViewById(R.id.tvEmptyListViewItem);
        progressBar = (ProgressBar) findViewById(R.id.teamProgressBar);
        listView = (ListView) findViewById(R.id.lvUsers);
        // The progress bar stays visible until the following-list callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Requests the following list for the stored user id. The callback builds the adapter and
        // the search watcher, so typing does nothing until it returns.
        ApiRequest request = new ApiRequest(this, "friends/getfollowingforapp/0/" + prefs.getString("user_id"));
        request.execute(new TeamPickerActivity$2(this));

    }

    /**
     * Returns a new list so that adapters can replace or clear their items without touching
     * followingUsers.
     */
    public final ArrayList<UserItem> getUsersCopy() {

        return new ArrayList<UserItem>(followingUsers);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also passes every activity result to the active Session of the Facebook SDK.
        Session.getActiveSession().onActivityResult(TeamPickerActivity.this, requestCode, resultCode, data);
    }

}
