/*
 * Collects the people to tag, the albums to copy into and the email addresses to invite for the
 * upload held by the shared MomentBookRequest in AppState, then publishes them. onCreate puts this
 * screen's callbacks on that request. When Next is tapped and the emails pass validation, it
 * either starts the upload or marks it pending. Once the upload finishes, onUpload sends copy, tag
 * and invite requests built from the adapters' selected flags. The user grid starts from the
 * followed users and is rebuilt by searchUsers as the user types. Albums are fetched only when the
 * album panel is first opened. Back cancels the shared request under its lock.
 */
package com.solrelix.inkive.fragments.moments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.activity.adapter.Recycler.AlbumAdapter;
import com.solrelix.inkive.activity.adapter.Recycler.UserAdapter;
import com.solrelix.inkive.activity.main.FragmentTabsPagerActivity;
import com.solrelix.inkive.activity.main.NativeViewerActivity;
import com.solrelix.inkive.model.AGProject;
import com.solrelix.inkive.model.CommandEvent;
import com.solrelix.inkive.model.TagUser;
import com.solrelix.inkive.network.ApiRequest;
import com.solrelix.inkive.network.JsonCallback;
import com.solrelix.inkive.network.MomentBookRequest;
import com.solrelix.inkive.network.MomentBookRequest$3;
import com.solrelix.inkive.singleton.AppState;
import com.solrelix.inkive.utilities.AppUtils;
import com.solrelix.inkive.utilities.LoadingDialog;
import com.solrelix.inkive.utilities.PreferenceStore;
import com.solrelix.inkive.utilities.ToastUtils;
import com.solrelix.inkive.widget.MaterialProgressBar;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.a.a.a.g;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentTagActivity extends Activity {

    /**
     * Log tag, used when one album in the album response fails to parse.
     */
    static final String TAG = MomentTagActivity.class.getSimpleName();

	/**
	 * Kept in a field so that a repeated following response removes the old watcher before adding
	 * a new one; otherwise each keystroke would run searchUsers once per added watcher.
	 */
	TextWatcher searchWatcher;
	
	MaterialProgressBar usersProgressBar;
	MaterialProgressBar albumsProgressBar;
	RecyclerView tagUsersList;
	RecyclerView albumsList;
	TextView emptyAlbumsText;
	AlbumAdapter albumAdapter;
	Button changeAlbumButton;
	ImageView albumToggleIcon;
	RelativeLayout changeAlbumLayout;
	private RelativeLayout albumsLayout;
	UserAdapter userAdapter;
	/**
	 * Wraps userAdapter and is the adapter set on the list, so after userAdapter.users is swapped,
	 * notifyDataSetChanged must be called on this one.
	 */
	jp.a.a.a.a.c userListAdapter;
	private TextView postButtonTitle;
	/**
	 * Screen y of the change-album layout, measured on the first toggle and reused as the expanded
	 * height; null until then.
	 */
	Integer albumsTopY;
	/**
	 * toggleAlbums flips this after starting its animation, so callers that read it afterwards see
	 * the new state.
	 */
	boolean albumsExpanded;
    private PreferenceStore prefs;

    EditText inviteEmailsField;
    private TextView emptyListText;
    LoadingDialog loadingDialog;

	/**
	 * Filled from the following response; getDisplayUsers shows these when the search field is
	 * empty.
	 */
	ArrayList<TagUser> followingUsers = new ArrayList<>();
	/**
	 * Only read by the search callback, and only when filterLocalUsers is true.
	 */
	ArrayList<TagUser> localUsers = new ArrayList<>();
	public HashSet<String> selectedTagIds = new HashSet<>();
	public ArrayList<AGProject> availableAlbums = new ArrayList<>();
	/**
	 * True while a friends/search request is in flight; searchUsers keeps rescheduling itself
	 * every 500 ms until it clears.
	 */
	volatile boolean searching;
	boolean filterLocalUsers;
	/**
	 * Starts as "" so that clearing the field before any search is treated as unchanged and
	 * ignored.
	 */
	String lastSearchQuery = "";
	String searchQuery;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.moment_tag_activity);

		// Keeps the soft keyboard closed when the screen opens, even though it contains text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Gives the shared request a reference to this screen.
		AppState.getInstance().momentBookRequest.activity = this;
		usersProgressBar = (MaterialProgressBar) findViewById(R.id.progressBarTag);
		albumsProgressBar = (MaterialProgressBar) findViewById(R.id.progressBarAlbums);
		tagUsersList = (RecyclerView) findViewById(R.id.rvTagUsers);
		albumsList = (RecyclerView) findViewById(R.id.rvAlbums);
		emptyListText = (TextView) findViewById(R.id.tvEmptyListViewItem);
		emptyAlbumsText = (TextView) findViewById(R.id.tvEmptyAlbums);
		postButtonTitle = (TextView) findViewById(R.id.tvPostBtnTitle);
		inviteEmailsField = (EditText) findViewById(R.id.etInviteEmails);
		changeAlbumButton = (Button)findViewById(R.id.btnChangeAlbum);
		changeAlbumLayout = (RelativeLayout) findViewById(R.id.rlChangeAlbum);
		albumsLayout = (RelativeLayout) findViewById(R.id.rlAlbums);
		albumToggleIcon = (ImageView) findViewById(R.id.ivAlbumPlusOrMinus);

        prefs = new PreferenceStore(this.getApplicationContext());

		ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.top_tabbar_moment);
		AppUtils.setTitle(actionBar, "tag & publish");
		AppUtils.setHomeAction(actionBar, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

        // This request object belongs to AppState, not to this activity, so the callbacks set
        // below replace any callbacks already on it.
        final MomentBookRequest c1 = AppState.getInstance().momentBookRequest;
        // Runs when the request reports completion: it closes the loading dialog if one exists,
        // returns to the tab pager and shows the callback's message.
        c1.onComplete = new MomentCallback() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Intent intent = new Intent(MomentTagActivity.this,FragmentTabsPagerActivity.class);
                // CLEAR_TOP removes the activities above an existing pager instance, this screen
                // included, so Back from the pager does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                ToastUtils.show(MomentTagActivity.this, message, Toast.LENGTH_LONG);

            }
        };
        Button saveButton = (Button) findViewById(R.id.btnNext);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On invalid emails, validateInviteEmails has already shown a toast and collapsed
                // the album panel, so nothing is uploaded.
                if (!validateInviteEmails()) {

                } else {
                    // Uses the agProject and pageNumber that the callback provides once the upload
                    // is done.
                    c1.onUpload = new MomentCallback() {
                        @Override
                        public void run() {

                            // Sends one copythispage request per selected album, each with the
                            // same source id and page number; each request is started without
                            // waiting for the one before.
                            ArrayList<AGProject> selectedAlbums = getSelectedAlbums();
                            if (selectedAlbums.size() > 0) {
                                String sourceId = agProject.id;
                                for (AGProject dest : selectedAlbums) {
                                    RequestBody requestBody = new FormEncodingBuilder()
                                        .add("source_id", sourceId)
                                        .add("dest_id", dest.id)
                                        .add("page_number", pageNumber + "")
                                        .build();
                                    new ApiRequest(MomentTagActivity.this, "inkive/copythispage", requestBody).executeQuietly(null);
                                }
                            }

                            // All tagged users go in one form: for two users, scrapbook is added
                            // twice, followed by users[0][id], users[0][name], users[0][network]
                            // and the same three keys for users[1].
                            ArrayList<TagUser> selectedUsers = getSelectedUsers();

                            if (selectedUsers.size() > 0) {
                                FormEncodingBuilder requestBodyBuilder = new FormEncodingBuilder();

                                for (int i = 0; i < selectedUsers.size(); i++) {
                                    TagUser user = selectedUsers.get(i);

                                    requestBodyBuilder.add("scrapbook", agProject.id);
                                    requestBodyBuilder.add("users[" + i + "][id]", user.userId);
                                    requestBodyBuilder.add("users[" + i + "][name]", user.username);
                                    requestBodyBuilder.add("users[" + i + "][network]", "INKIVE");
                                }

                                RequestBody requestBody = requestBodyBuilder.build();
                                new ApiRequest(MomentTagActivity.this, "inkive/setInked/tagged", requestBody).execute(null);
                            }
                            // Invite emails

                            String[] emails = inviteEmailsField.getText().toString().trim().split(",");
                            for (String email : emails) {
                                if (email.trim().isEmpty()) continue;
                                RequestBody requestBody = new FormEncodingBuilder()
                                    .add("email", email.trim())
                                    .add("scrapbook_id", agProject.id)
                                    .add("invite_type", "3")
                                    .add("scrapbook_name", agProject.name)
                                    .build();

                                new ApiRequest(getApplicationContext(), "inkive/inkviaemail/", requestBody).execute(null);
                            }

                            // The requests above are only started, not awaited, so the viewer
                            // opens while they may still be running.
                            loadingDialog.dismiss();
                            ToastUtils.show(MomentTagActivity.this, R.string.done, Toast.LENGTH_LONG);
                            Intent intent = new Intent(MomentTagActivity.this, NativeViewerActivity.class);
                            intent.putExtra("argAgProject", agProject);
                            intent.putExtra("argViewerPageToStartFrom", pageNumber);
                            // Passed together with the page to start from, so the viewer opens on
                            // the uploaded page.
                            intent.putExtra("argCloseToFeedbase",true);
                            startActivity(intent);

                        }
                    };

                    // If the request is already ready the upload starts now; otherwise only
                    // pendingUpload is set, and the upload is left to whatever later checks that
                    // flag.
                    if (c1.ready) {
                        c1.startUpload();
                    } else {
                        c1.pendingUpload = true;
                    }
                    // The dialog is also stored on the request, so the shared request can reach
                    // the same dialog this screen shows.
                    loadingDialog = LoadingDialog.create(MomentTagActivity.this, "Uploading high quality images");
                    loadingDialog.show();
                    AppState.getInstance().momentBookRequest.loadingDialog = loadingDialog;
                }
            }
        });

		// Validates on any editor action and returns false, so the keyboard's default action still
		// runs.
		inviteEmailsField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				validateInviteEmails();
				return false;
			}
		});


		changeAlbumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleAlbums();
				// Albums are fetched only when the panel has just opened; loadAlbums returns early
				// once the list holds anything.
				if (albumsExpanded) loadAlbums();
			}
		});

		AppUtils.setVisibleAnimated(usersProgressBar, true, 300, true);
		// The response object is keyed per user; any of profile_picture, username or user_id that
		// is missing becomes "" rather than throwing.
		new ApiRequest(this, "friends/getfollowingforapp/0/" + prefs.get("user_id"), null).execute(new JsonCallback() {
			@Override
			public void onResponse() throws JSONException {
				AppUtils.setVisible(usersProgressBar, false);
				followingUsers.clear();
				Iterator<?> followingKeys = cmd.keys();

				while (followingKeys.hasNext()) {
					String key = (String) followingKeys.next();
					JSONObject user = cmd.getJSONObject(key);

					String profile_picture = user.has("profile_picture") ? user.getString("profile_picture") : "";
					String fb_username = user.has("username") ? user.getString("username") : "";
					String fb_id = user.has("user_id") ? user.getString("user_id") : "";

					followingUsers.add(new TagUser(fb_id, fb_username, profile_picture));
				}
				GridLayoutManager gridLayoutManager = new GridLayoutManager(MomentTagActivity.this, 2);
				tagUsersList.setLayoutManager(gridLayoutManager);
				// No user is selected yet at this point, so getDisplayUsers returns just the
				// followed users, without duplicates.
				userAdapter = new UserAdapter(MomentTagActivity.this, getDisplayUsers(), tagUsersList);
				jp.a.a.a.a.b swipeableAdapter = new jp.a.a.a.a.a_2(userAdapter);
				swipeableAdapter.a = false;
				userListAdapter = new jp.a.a.a.a.c(swipeableAdapter);
				userListAdapter.a = false;
				tagUsersList.setAdapter(userListAdapter);
				tagUsersList.setHasFixedSize(true);
				tagUsersList.setItemAnimator(new g());
				userListAdapter.notifyDataSetChanged();

				final EditText searchField = (EditText) findViewById(R.id.etSearch);

				searchField.setHint("Search all Dorderio users...");
				// Removes the watcher left by an earlier response before attaching a new one, so
				// there is never more than one.
				searchField.removeTextChangedListener(searchWatcher);
				searchWatcher = new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Every keystroke stores the full text and calls searchUsers, which skips
						// unchanged queries and waits out a search that is still running.
						searchQuery = searchField.getText().toString();
						searchUsers();
					}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void afterTextChanged(Editable s) {}
				};
				searchField.addTextChangedListener(searchWatcher);
			}
		});
	}

    private boolean validateInviteEmails() {
        String emailsToValidate = inviteEmailsField.getText().toString();

        if (emailsToValidate.trim().isEmpty()) {
            return true;
        } else {
            boolean allGood = true;
            String[] emails = emailsToValidate.split(",");
            for (String email : emails) {
                if (!AppUtils.isValidEmail(email.trim())) {
                    allGood = false;
                }
            }
            if (allGood) {
                return true;
            }
            else {
                ToastUtils.show(MomentTagActivity.this, "Please enter valid email(s). If entering more than one, separate by comma.", Toast.LENGTH_LONG);
                if (albumsExpanded) changeAlbumButton.callOnClick();
                return false;
            }
        }
    }

    /**
     * Opening animates the layout height from 0 up to albumsTopY; closing animates from the
     * current measured height down to 60dp. The plus icon turns 135 degrees when open and back to
     * 0 when closed, after a 500 ms delay.
     */
    private void toggleAlbums() {
		if (albumsTopY == null) {
			Rect positionRect = new Rect();
			Point p = new Point();
			// Fills the rect in window coordinates; only its top is kept.
			changeAlbumLayout.getGlobalVisibleRect(positionRect, p); // gives Rect with location

			albumsTopY = positionRect.top;
		}

		if (albumsExpanded) {
			int h = (int) AppUtils.dpToPx(60, this);
			animateViewHeight(changeAlbumLayout, false, h);
		}
		else {
			animateViewHeight(changeAlbumLayout, true, albumsTopY);
		}

		albumsExpanded = !albumsExpanded;
		albumToggleIcon.animate().rotation(albumsExpanded?135:0).setStartDelay(500);
	}

	/**
	 * Runs once per activity while the list holds anything. A response is used only when return is
	 * 1 and data is non-empty. A parse error in one album is logged and skips just that album.
	 */
	private void loadAlbums() {
		if (availableAlbums.size() != 0) return;

		AppUtils.setVisible(albumsProgressBar, true);
		new ApiRequest(MomentTagActivity.this, "home/getInkivesToAdd", null).execute(new JsonCallback() {
			@SuppressWarnings("ConstantConditions")
			@Override
			public void onResponse() throws JSONException {
				AppUtils.setVisible(albumsProgressBar, false);
				if (cmd.has("return")) {
					if (cmd.getInt("return") == 1) {
						JSONArray data = cmd.getJSONArray("data");
						if (data.length() != 0) {
							availableAlbums.clear();
							for (int i = 0; i < data.length(); i++) {
								try {
									JSONObject albumInfo = data.getJSONObject(i);
									JSONArray admins = albumInfo.getJSONArray("roles-admins");

									// Falls back to the first admin when none matches the creator
									// id; an empty admins array throws here, which skips only that
									// album.
									JSONObject creatorUser = admins.getJSONObject(0);
									for (int j = 0; j < admins.length(); j++) {
										JSONObject admin = admins.getJSONObject(j);
										String user_id = admin.getString("user_id");
										if (user_id.equals(albumInfo.getString("creator"))) {
											creatorUser = admin;
											break;
										}
									}

									AGProject project = AppUtils.parseProject(albumInfo, creatorUser);
									if (project == null || !project.id.equals(AppState.getInstance().userId)) {
										// An album equal to one already in the list replaces it in
										// place, so a repeated id keeps its position instead of
										// adding a duplicate.
										if (availableAlbums.contains(project)) {
											int position = availableAlbums.indexOf(project);
											availableAlbums.set(position, project);
										} else {
											availableAlbums.add(project);
										}

									}
								} catch (JSONException e) {
									Log.e(TAG, "Failed to create IndividualInkive s", e);
								}
							}
							// Shows the empty text but still builds the adapter, so the grid is
							// attached to a list with no items.
							if (availableAlbums.size() == 0) {
								AppUtils.setVisible(emptyAlbumsText, true);
							}

							GridLayoutManager gridLayoutManager = new GridLayoutManager(MomentTagActivity.this, 2);
							albumsList.setLayoutManager(gridLayoutManager);
							albumAdapter = new AlbumAdapter(MomentTagActivity.this, availableAlbums, albumsList);
							jp.a.a.a.a.b swipeableAdapter = new jp.a.a.a.a.a_2(albumAdapter);
							swipeableAdapter.a = false;
							jp.a.a.a.a.c animatedAdapter = new jp.a.a.a.a.c(swipeableAdapter);
							animatedAdapter.a = false;
							albumsList.setAdapter(animatedAdapter);
							albumsList.setHasFixedSize(true);
							albumsList.setItemAnimator(new g());
							animatedAdapter.notifyDataSetChanged();
						}
					}
				}

			}
		});
	}

	/**
	 * Changes the layout height on every frame and calls requestLayout. Opening grows from 0 to
	 * height. Closing eases from the measured height to height: for 900 px to 150 px, halfway
	 * gives 150 + 750 × 0.5 = 525 px. The animation lasts 400 ms with FastOutSlowIn easing.
	 */
	static void animateViewHeight(final View view, final boolean opening, int height) {

		final int viewHeight = view.getMeasuredHeight();

		// Sets the height to 0 before the first frame, so the opening animation does not flash at
		// full size.
		if (opening) view.getLayoutParams().height = 0;

		final int targetHeight = height;


		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (opening) {
					view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
				}
				else {
					view.getLayoutParams().height = (int) (targetHeight + (viewHeight - targetHeight) * (1 - interpolatedTime));
				}
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setInterpolator(new FastOutSlowInInterpolator());
		a.setDuration(400);
		view.startAnimation(a);
	}
	
	/**
	 * Reads the selected flag of whatever list the adapter currently holds. During a search that
	 * is the merged result list, so selections made there are included. Returns an empty list
	 * until the following response has built the adapter.
	 */
	public final ArrayList<TagUser> getSelectedUsers() {
		ArrayList<TagUser> selectedUsers = new ArrayList<>();
		if (userAdapter==null || userAdapter.users==null) return selectedUsers;
		for (int i = 0; i<userAdapter.users.size(); i++) {
			TagUser userTag = userAdapter.users.get(i);
			if (userTag.selected) selectedUsers.add(userTag);
		}
		return selectedUsers;
	}

	final ArrayList<AGProject> getSelectedAlbums() {
		ArrayList<AGProject> selectedAlbums = new ArrayList<>();
		if (albumAdapter==null || albumAdapter.albums==null) return selectedAlbums;
		for (int i = 0; i<albumAdapter.albums.size(); i++) {
			AGProject album = albumAdapter.albums.get(i);
			if (album.selected) selectedAlbums.add(album);
		}
		return selectedAlbums;
	}

	/**
	 * An empty text sets the view INVISIBLE rather than GONE, so it keeps its space in the layout.
	 */
	final void setEmptyText(String text) {
		emptyListText.setText(text);
		emptyListText.setVisibility(AppUtils.isEmpty(text)?View.INVISIBLE:View.VISIBLE);
	}
	
	/**
	 * Flow: wait while a search is running, skip an unchanged query, then choose by length. An
	 * empty query shows selected plus followed users; one or two characters show only the selected
	 * users with a hint; three or more query the server. Typing "abc" quickly therefore sends a
	 * request only for "abc".
	 */
	private void searchUsers() {
		if (searching) {
			// The Handler is created on the thread that calls this, the UI thread when called from
			// the text watcher, so the retry runs there 500 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					searchUsers();
				}
			}, 500);
			return;
		}
		// Skip if the query has not changed since the last search
		if (lastSearchQuery.equals(searchQuery)) return;

		lastSearchQuery = searchQuery;

		// Taken before the request, so users already selected stay at the top and server results
		// are only appended after them.
		final ArrayList<TagUser> cachedUsers = getSelectedUsers();
		if (searchQuery.length() == 0) {
			userAdapter.users = getDisplayUsers();
			userListAdapter.notifyDataSetChanged();
			setEmptyText("");
		}

		else if (searchQuery.length() < 3) {
			userAdapter.users = cachedUsers;
			userListAdapter.notifyDataSetChanged();
			setEmptyText(getString(R.string.type_at_least_3_charactets_to_search));
		}
		else {
			searching = true;

			setEmptyText(getString(R.string.searching));

			final String query = searchQuery;

			RequestBody requestBody = new FormEncodingBuilder()
					.add("search", searchQuery)
					.build();

			new ApiRequest(MomentTagActivity.this, "friends/search", requestBody).execute(new JsonCallback() {
				@Override
				public void onResponse() throws JSONException {
					searching = false;
					// A response for an older query is dropped; searching is already false, so the
					// next retry or keystroke can search the current text.
					if (!query.equals(searchQuery)) { return; }
					if (cmd.has("content")) {
						
						JSONArray friendList = cmd.getJSONObject("content").getJSONArray("friends");
						ArrayList<TagUser> serverUsers = new ArrayList<>();

						if (friendList.length() > 0) {
							for (int i = 0; i < friendList.length(); i++) {
								JSONObject friend = friendList.getJSONObject(i);

								String profile_picture = friend.getString("profile_picture");
								String fb_username = friend.getString("username");
								String fb_id = friend.getString("user_id");
								serverUsers.add(new TagUser(fb_id, fb_username, profile_picture));
							}
						}

						ArrayList<TagUser> localResults = new ArrayList<>();
						// Local matching is a case-insensitive literal substring test;
						// Pattern.quote stops characters like "." acting as regex syntax.
						if (filterLocalUsers) {
							int queryLength = searchQuery.length();
							for (int i = 0; i < localUsers.size(); i++) {
								TagUser user = localUsers.get(i);
								String username = user.username;
								if (queryLength <= username.length()) {
									Matcher matcher = Pattern.compile(Pattern.quote(searchQuery), Pattern.CASE_INSENSITIVE).matcher(username);
									if (matcher.find()) {
										localResults.add(user);
									}
								}
							}
						}

						if (localResults.size() > 0) {
							serverUsers.addAll(localResults);
							// Sorting uses TagUser's own ordering and happens only when local
							// results were added.
							Collections.sort(serverUsers);
						}

						for (int i = 0; i < serverUsers.size(); i++) {
							TagUser user = serverUsers.get(i);
							if (!cachedUsers.contains(user)) {
								cachedUsers.add(user);
							}
						}
						userAdapter.users = cachedUsers;
						userListAdapter.notifyDataSetChanged();
						// The "no results" text depends on the server and local matches alone; the
						// selected users kept in the list do not count.
						setEmptyText(serverUsers.size()==0 ? getString(R.string.no_results) : "");
					}
					searching = false;
				}
			});
		}
	}

	/**
	 * Selected users first, then each followed user not already present by TagUser.equals, so a
	 * selected followed user appears only once.
	 */
	public final ArrayList<TagUser> getDisplayUsers() {
		ArrayList<TagUser> list = new ArrayList<>(getSelectedUsers());
		for (int i = 0; i < followingUsers.size(); i++) {
			TagUser user = followingUsers.get(i);
			if (!list.contains(user)) {
				list.add(user);
			}
		}
		return list;
	}

	/**
	 * EventBus calls this on the main thread while the activity is registered. For 0 selected
	 * albums the title reads "post to moments"; for 1 it reads "post to " plus the album name in
	 * lower case; for 2 or more it reads "post to multiple".
	 */
	public void onEventMainThread(CommandEvent commandEvent) {
		if (commandEvent.command.equals("cmdUpdatePostToMomentButtonTitle")) {
			ArrayList<AGProject> selected = getSelectedAlbums();
			if (selected.size() == 0) {
				postButtonTitle.setText("post to moments");
			}
			else if (selected.size()== 1) {
				postButtonTitle.setText("post to " + selected.get(0).name.toLowerCase());
			}
			else {
				postButtonTitle.setText("post to multiple");
			}
		}
	}

	@Override
    public void onBackPressed() {
	    // Sets cancelled while holding the request's lock. When a worker exists, it then starts a
	    // new thread with the request's runnable, so that work runs off the UI thread before the
	    // screen closes.
	    if (AppState.getInstance().momentBookRequest != null) {
            MomentBookRequest c1 = AppState.getInstance().momentBookRequest;
            synchronized (c1.lock) {
                c1.cancelled = true;
            }
            if (c1.worker!=null) {
                new Thread(new MomentBookRequest$3(c1)).start();
            }
        }
		super.onBackPressed();
    }

	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with onStop, so album-count events update the title only while
		// the screen is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}
