package com.solrelix.inkive.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.MainActivity;
import com.solrelix.inkive.activity.adapter.FriendsAdapter;
import com.solrelix.inkive.activity.adapter.UserItem;
import com.solrelix.inkive.network.ApiRequest;
import com.solrelix.inkive.network.JsonCallback;
import com.solrelix.inkive.utilities.AppUtils;
import com.solrelix.inkive.utilities.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Displays a list of a user's followers or the users that he or she is following.
 */
@SuppressWarnings("CanBeFinal")
public class FollowersActivity extends AppCompatActivity {

    private static final String logTag = FollowersActivity.class.getSimpleName();

    /**
     * The application instance.
     */
    MainActivity mainActivity;

    /**
     * The header bar of the activity.
     */
    private ActionBar actionBar;

    /**
     * Makes it possible to get and set shared preferences for the app.
     */
    PreferenceStore prefs;

    /**
     * The list that displays in this activity, a list of all the users.
     */
    ListView listView;

    /**
     * Filters the list as the user types in the search field.
     */
    TextWatcher searchWatcher;

    /**
     * The endpoint path of the list, "friends/getfollowersforapp/" for followers.
     */
    public String listEndpoint;

    /**
     * The user ID of the user whose followers or following is being shown.
     */
    String userId;

    /**
     * Displays a message when the list of followers or following is empty.
     */
    TextView emptyView;

    /**
     * An <code>ArrayList</code> of <code>UserItem</code> objects. Each of these objects is one
     * user contained in the list.
     */
    ArrayList<UserItem> users = new ArrayList<>();

    /**
     * Time at which the list request was started.
     */
    private long startTime;

    /**
     * Displays a rotating circle while the user's list of followers is being retrieved from server.
     */
    ProgressBar progressBar;

    /**
     * called when the system first creates the activity
     *
     * @param savedInstanceState
     *          A <code>Bundle</code> mapping from String values to various Parcelable types.
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.followers_activity);
        this.mainActivity = (MainActivity) getApplication ();

        // Compared with the stored "user_id" preference to choose the empty-list wording for the
        // user's own list versus someone else's.
        this.userId = getIntent().getStringExtra("argUserId");
        //get what type of list this would be in this activity (either followers or following)
        this.listEndpoint = getIntent().getStringExtra("argFollowersOrFollowing");

        //keep the soft keyboard hidden when the activity opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // open or create the given shared preferences
        prefs = new PreferenceStore(getApplicationContext ());

        this.actionBar = AppUtils.setupActionBar(this);
        String headerTitle = "";

        //get the correct header name
        if (listEndpoint.equals("friends/getfollowersforapp/")) {
            headerTitle = getString (R.string.followers);
        } else {
            headerTitle = getString(R.string.following);
        }
        AppUtils.configureActionBar(this.actionBar, headerTitle, true, false, false);
        ImageButton mBack = (ImageButton) this.actionBar.getCustomView ().findViewById (R.id.back_step);
        mBack.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish ();
            }
        });
        emptyView = (TextView) findViewById (R.id.tvEmptyListViewItem);

        this.progressBar = (ProgressBar) findViewById(R.id.teamProgressBar);
        this.listView = (ListView) findViewById(R.id.lvUsers);
        startTime = System.nanoTime();

        // The path is endpoint + "0/" + user ID, e.g. "friends/getfollowersforapp/" and "42" give
        // "friends/getfollowersforapp/0/42".
        ApiRequest request = new ApiRequest(this, listEndpoint + "0/" + this.userId);
        request.execute(new JsonCallback() {
            @Override
            public void onResponse() throws JSONException {
                // Hidden on both success and error.
                progressBar.setVisibility(View.INVISIBLE);
                if (error == null) {
                    // The list is rebuilt from scratch on each response. On error it stays empty,
                    // so the empty-list messages below also appear.
                    users.clear();
                    // Each value in the response object is one user. The keys themselves are not
                    // used.
                    Iterator iterator = response.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        JSONObject value = response.getJSONObject(key);
                        String iconUrl = "";
                        String userDetails = "";
                        String userId = "";
                        // Stays 92 when "following" is missing or is neither 1 nor 2. A value of 1
                        // maps to 91 and 2 maps to 90.
                        int followState = 92;
                        if (value.has("profile_picture")) {
                            iconUrl = value.getString("profile_picture");
                        }
                        if (value.has("username")) {
                            userDetails = value.getString("username");
                        }
                        if (value.has("user_id")) {
                            userId = value.getString("user_id");
                        }
                        //1 = following, 2 = requested, anything else = not following
                        if (value.has("following")) {
                            if (value.getInt("following") == 1) {
                                followState = 91;
                            } else if (value.getInt("following") == 2) {
                                followState = 90;
                            }
                        }
                        // The icon URL is passed twice, once in the first argument position and
                        // once in the fifth.
                        users.add(new UserItem(iconUrl, followState, userDetails, userId, iconUrl, 0));
                    }
                }

                // needed for search to work
                final ArrayList <UserItem> filteredUsers = new ArrayList <> (users);

                // The list shows this view whenever the adapter is empty, including when a search
                // matches nobody.
                listView.setEmptyView(findViewById(R.id.tvEmptyListViewItem));

                // display all the users in a listview and set an adapater to manage the listview.
                final FriendsAdapter adapter = new FriendsAdapter(FollowersActivity.this, filteredUsers);

                // Assign adapter to ListView
                listView.setAdapter(adapter);

                // The text set below only matters when the list is empty; otherwise the empty view
                // stays hidden.
                adapter.notifyDataSetChanged ();
                //if size is zero and the current user is looking at his or her own list
                if (users.size() == 0 && prefs.getString("user_id").equals(FollowersActivity.this.userId)) {
                    if (listEndpoint.equals("friends/getfollowersforapp/")) {
                        emptyView.setText(getString(R.string.you_have_no_followers_yet));
                    } else {
                        emptyView.setText(getString(R.string.you_are_not_following_anyone_yet));
                    }
                } else if (users.size() == 0 && !prefs.getString("user_id").equals(FollowersActivity.this.userId)) {
                    if (listEndpoint.equals("friends/getfollowersforapp/")) {
                        emptyView.setText(getString(R.string.no_one_is_following_this_person_yet));
                    } else {
                        emptyView.setText(getString(R.string.this_person_is_not_following_anyone_yet));
                    }
                }

                final EditText searchField = (EditText) findViewById(R.id.etSearch);

                // Remove the old watcher so that we don't have it attached twice
                searchField.removeTextChangedListener(searchWatcher);

                // The filter rebuilds filteredUsers in place. The adapter holds that same list, so
                // notifyDataSetChanged is enough, and the list must never be reassigned.
                searchWatcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Reads the field rather than the callback's argument. Both hold the same
                        // text after the change.
                        final String text = searchField.getText().toString();
                        final int textLength = text.length();

                        // With empty text, the quoted pattern matches every name, so all users are
                        // shown again.
                        filteredUsers.clear();
                        //search through all users to see which ones fit the searching criteria
                        for (int i = 0; i < users.size(); i++) {
                            final UserItem item = users.get(i);
                            final String userItemName = item.username;
                            // make search case insensitive and compare
                            if (textLength <= userItemName.length()) {
                                // Pattern.quote makes regex characters literal, e.g. "a.b" matches
                                // only a real dot, and the case-insensitive flag ignores case.
                                final Pattern ratings = Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
                                final Matcher matcher = ratings.matcher(userItemName);
                                if (matcher.find()) {
                                    filteredUsers.add(item);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                };
                searchField.addTextChangedListener(searchWatcher);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    /**
                     * Callback method to be invoked when an item in this AdapterView has been selected.
                     *
                     * @param parent <code>AdapterView</code> where the click happened
                     * @param view the view within the AdapterView that was clicked (this will be a view provided by the adapter)
                     * @param position the position of the view in the adapter
                     * @param id the row id of the item that was clicked
                     */
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // Retrieving the hidden views in the view class to be edited later
                        final TextView hiddenArgs = (TextView) view.findViewById(R.id.hidden_args);
                        final ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                        final ImageView mBellFollow = (ImageView) view.findViewById(position);
                        // The adapter must store the row's UserItem as the tag of the hidden_args
                        // view.
                        final UserItem userItem = (UserItem) hiddenArgs.getTag();

                        String text = "";
                        // 92 gets the Follow label, while 90 and 91 both get Unfollow.
                        if (userItem.followState == 92) {
                            text = getString(R.string.follow);
                        } else {
                            text = getString(R.string.unfollow);
                        }
                        Drawable drawableIcon = imgIcon.getDrawable();
                        // The bitmap is wrapped in a new drawable so the dialog does not share the
                        // row's drawable instance. A drawable can only have one callback at a
                        // time.
                        Bitmap bitmap = ((BitmapDrawable) drawableIcon).getBitmap();
                        drawableIcon = new BitmapDrawable(getResources(), bitmap);
                        new AlertDialog.Builder(FollowersActivity.this).setTitle(userItem.username).setIcon(drawableIcon).
                            setPositiveButton(R.string.go_to_profile, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // the handler runs after the activity has finished
                                    finish();
                                    // Runs 500 ms after finish() and goes through the application
                                    // object, which outlives this activity.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override public void run() {
                                            mainActivity.navigator.openUserProfile(userItem.userId);
                                        }
                                    }, 500);
                                    dialog.cancel();
                                }
                            }).
                            setNeutralButton(text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Follow and unfollow reuse the click handler of that view in
                                    // the row.
                                    mBellFollow.performClick();
                                }
                            }).
                            setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // canceled
                                    dialog.cancel();
                                }
                            }).show();
                    }
                });
            }
        });
    }
}
