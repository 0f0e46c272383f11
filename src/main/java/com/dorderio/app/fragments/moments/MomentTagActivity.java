/*
 * Lets the user tag people, pick albums and enter invite emails for a moment being uploaded, then
 * sends those choices once the upload finishes. onCreate wires the views, gives the shared
 * MomentUploader a done callback and a per-upload callback, and loads followed users into a grid.
 * A debounced search box calls searchUsers, which swaps the list shown in the users grid while
 * keeping selected users at its front. The album panel is loaded lazily by loadProjects when
 * toggleAlbums expands it. Selections are read back from the adapters' current lists when the
 * upload callback runs.
 */
package com.dorderio.app.fragments.moments;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.dorderio.app.activity.adapter.tag.ProjectTagAdapter;
import com.dorderio.app.activity.adapter.tag.UserTagAdapter;
import com.dorderio.app.activity.main.MainActivity;
import com.dorderio.app.model.CommandEvent;
import com.dorderio.app.model.Project;
import com.dorderio.app.model.TaggableUser;
import com.dorderio.app.network.ApiRequest2;
import com.dorderio.app.network.ApiRequestCallback;
import com.dorderio.app.network.MomentUploader;
import com.dorderio.app.session.SessionHolder.AppHolder;
import com.dorderio.app.utilities.AccountState;
import com.dorderio.app.utilities.AppConfig;
import com.dorderio.app.utilities.ViewUtils;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.base.ColorUtils;
import com.dorderio.core.util.Logger;
import com.dorderio.core.util.Toaster;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentTagActivity extends ToolbarActivity {

	TextWatcher searchWatcher;
	RecyclerView usersRecycler, albumsRecycler;
	UserTagAdapter usersAdapter;
	ProjectTagAdapter albumsAdapter;
	ScaleInAnimationAdapter usersWrapperAdapter;
	private TextView emptyListText, postButtonTitle;
	TextView emptyAlbumsText;
	private EditText inviteEmails;
	private RelativeLayout albumsLayout, changeAlbumLayout;
	private Button changeAlbumButton;
	private ImageView albumsToggleIcon;
	View tagProgress, albumsProgress;

	private boolean albumsExpanded;
	/**
	 * Top of the change-album layout on screen in pixels, measured on the first toggle and reused
	 * as the expanded height; null until then.
	 */
	private Integer albumsTop;
	boolean includeAllUsers;

	// cache
	ArrayList<TaggableUser> followingUsers = new ArrayList<>();
	/**
	 * Users matched locally during a search, and only when includeAllUsers is set.
	 */
	ArrayList<TaggableUser> allUsers = new ArrayList<>();

	public HashSet<String> selectedUserIds = new HashSet<>();
	public ArrayList<Project> selectedProjects = new ArrayList<>();

	/**
	 * Latest text typed in the search box; lastSearch is the last query searchUsers actually
	 * handled and starts empty.
	 */
	String searchQuery;
	String lastSearch = "";

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_moment_tag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.tag_action);

		// Registers this activity with the shared uploader.
		AppHolder.instance.get().momentUploader.tagActivity = this;

		tagProgress = findViewById(R.id.progressBarTag);
		albumsProgress = findViewById(R.id.progressBarAlbums);
		usersRecycler = (RecyclerView) findViewById(R.id.rvTagUsers);
		albumsRecycler = (RecyclerView) findViewById(R.id.rvAlbums);
		emptyListText = (TextView) findViewById(R.id.tvEmptyListViewItem);
		emptyAlbumsText = (TextView) findViewById(R.id.tvEmptyAlbums);
		postButtonTitle = (TextView) findViewById(R.id.tvPostBtnTitle);
		inviteEmails = (EditText) findViewById(R.id.etInviteEmails);
		changeAlbumButton = (Button) findViewById(R.id.btnChangeAlbum);
		changeAlbumLayout = (RelativeLayout) findViewById(R.id.rlChangeAlbum);
		albumsLayout = (RelativeLayout) findViewById(R.id.rlAlbums);
		albumsToggleIcon = (ImageView) findViewById(R.id.ivAlbumPlusOrMinus);

		final MomentUploader uploader = AppHolder.instance.get().momentUploader;
		// When the uploader reports it is done, MainActivity is brought to the front, activities
		// above it are cleared, and the callback's message is shown.
		uploader.doneCallback = new UploadCallback() {
				@Override
				public void run() {
					Intent intent = new Intent(MomentTagActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					Toaster.show(MomentTagActivity.this, message);
				}
		};

		((Button) findViewById(R.id.btnNext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless the invite emails pass validation.
				if (validateEmails()) {
					// This callback runs after the upload; project, pageNumber and the finish step
					// come from the UploadCallback itself.
					uploader.uploadCallback = new UploadCallback() {
						@Override
						public void run() {
							ArrayList<Project> projects = getSelectedProjects();
							if (projects.size() > 0) {

								// Copy the current page into each selected project

								for (Project project : projects) {
									// One copy request per selected album, each copying the
									// uploaded page from the callback's project into that album.
									RequestBody body = new FormBody.Builder()
											.add("source_id", this.project.getId())
											.add("dest_id", project.getId())
											.add("page_number", "" + pageNumber)
											.build();

									new ApiRequest2(MomentTagActivity.this, "inkive/copythispage", body).send(null);
								}
							}

							ArrayList<TaggableUser> users = getSelectedUsers();
							if (users.size() > 0) {
								// All tagged users go in one form, indexed from 0, so two users
								// give users[0][...] and users[1][...] fields.
								FormBody.Builder builder = new FormBody.Builder();
								for (int i = 0; i < users.size(); i++) {
									TaggableUser user = users.get(i);
									builder.add("scrapbook", project.getId());
									builder.add("users[" + i + "][id]", user.id);
									builder.add("users[" + i + "][name]", user.name);
									builder.add("users[" + i + "][network]", "INKIVE");
								}
								RequestBody body = builder.build();

								new ApiRequest2(MomentTagActivity.this, "inkive/setInked/tagged", body).start(null);
							}

							// Invites are comma separated; blank entries such as the empty piece
							// between ",," are skipped.
							String[] emails = inviteEmails.getText().toString().trim().split(",");
							for (String email : emails) {
								if (email.trim().isEmpty())
									continue;
								RequestBody body = new FormBody.Builder()
										.add("email", email.trim())
										.add("scrapbook_id", project.getId())
										.add("invite_type", "3")
										.add("scrapbook_name", project.getName())
										.build();
								new ApiRequest2(MomentTagActivity.this, "inkive/inkviaemail/", body).start(null);
							}

							// The finished toast and the opening of the project page follow
							// finishUpload.
							finishUpload();
							Toaster.show(MomentTagActivity.this, R.string.finished);
							AccountState.openProject(MomentTagActivity.this, project, pageNumber);
						}
					};

					// If the uploader is flagged as uploading it starts now; otherwise the upload
					// is marked pending.
					if (uploader.uploading)
						uploader.startUpload();
					else
						uploader.pendingUpload = true;

					showProgress("Uploading high quality images", null, true, null);
				}
			}
		});

		inviteEmails.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int id, KeyEvent event) {
				validateEmails();
				// Returning false lets the keyboard action keep its default behaviour after
				// validation.
				return false;
			}
		});

		changeAlbumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAlbums();
				// The album list is only requested when the panel has just been expanded.
				if (albumsExpanded)
					loadProjects();
			}
		});

		ViewUtils.setVisible(tagProgress, true, 300, true);
		// Loads the users the current user follows; the search box is set up only after this
		// response arrives.
		new ApiRequest2(this, "friends/getfollowingforapp/0/" + AccountState.getUserId(), null).start(new ApiRequestCallback() {
			@Override
			public void onResponse() throws JSONException {
				ViewUtils.setVisible(tagProgress, false);

				// Parse user data

				followingUsers.clear();

				// Each key of the response object is one user; a missing field becomes an empty
				// string.
				Iterator<String> iterator = response.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					JSONObject json = response.getJSONObject(key);
					String imageUrl = json.has("profile_picture") ? json.getString("profile_picture") : "";
					String name = json.has("username") ? json.getString("username") : "";
					String id = json.has("user_id") ? json.getString("user_id") : "";
					followingUsers.add(new TaggableUser(id, name, imageUrl));
				}

				GridLayoutManager layoutManager = new GridLayoutManager(MomentTagActivity.this, 2);
				usersRecycler.setLayoutManager(layoutManager);

				usersAdapter = new UserTagAdapter(MomentTagActivity.this, getUsersToShow(), usersRecycler);

				// The adapter is wrapped in fade-in and then scale-in animation adapters;
				// setFirstOnly(false) animates items on every bind, not just the first time.
				AnimationAdapter wrapped = new AlphaInAnimationAdapter(usersAdapter);
				wrapped.setFirstOnly(false);

				usersWrapperAdapter = new ScaleInAnimationAdapter(wrapped);
				usersWrapperAdapter.setFirstOnly(false);

				usersRecycler.setAdapter(usersWrapperAdapter);

				usersRecycler.setHasFixedSize(true);

				usersRecycler.setItemAnimator(new DefaultItemAnimator());

				// RecyclerView does not allow adapter notifications while it is computing layout,
				// so the refresh is skipped in that case.
				if (!usersRecycler.isComputingLayout())
					usersWrapperAdapter.notifyDataSetChanged();

				final EditText userSearch = (EditText)MomentTagActivity.this.findViewById(R.id.etSearch);
				userSearch.setHint("Search all " + AppConfig.getTotalUsers() + " users...");
				// Removing the previous watcher keeps a second response from adding a duplicate
				// listener.
				userSearch.removeTextChangedListener(searchWatcher);
				searchWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// noop
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						final String query = s.toString();
						// Each change records the newest text and schedules a check 500 ms later.
						searchQuery = query;
						// Search only once the text has stayed unchanged for a moment
						userSearch.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Searches only if the text has not changed since; typing "ann"
								// then "anne" within 500 ms makes the first check see "anne" and
								// skip.
								if (searchQuery.equalsIgnoreCase(query))
									searchUsers();
							}
						}, 500);
					}

					@Override
					public void afterTextChanged(Editable s) {
						// noop
					}
				};
				userSearch.addTextChangedListener(searchWatcher);
			}
		});
	}

	/**
	 * Album data is fetched only while selectedProjects is empty, so after a load with results,
	 * later expansions reuse that list.
	 */
	private void loadProjects() {
		if (selectedProjects.size() == 0) {
			ViewUtils.setVisible(albumsProgress, true);
			new ApiRequest2(this, "home/getInkivesToAdd", null).start(new ApiRequestCallback() {
				@Override
				public void onResponse() throws JSONException {
					ViewUtils.setVisible(albumsProgress, false);

					// A success needs "return" equal to 1; an empty data array leaves the list and
					// adapter as they were.
					if (response.has("return") && response.getInt("return") == 1) {
						JSONArray data = response.getJSONArray("data");
						if (data.length() != 0) {

							selectedProjects.clear();

							Project project;
							JSONObject json, admin;
							JSONArray admins;

							for (int i = 0; i < data.length(); i++) {
								json = data.optJSONObject(i);
								try {
									admins = json.getJSONArray("roles-admins");
									Logger.debug("admins: " + admins);
									// The first admin is the default; an admin whose user_id
									// matches the project's creator replaces it.
									admin = admins.getJSONObject(0);
									// if multiple admins, use the one with same user_id as creator
									for (int j = 0; j < admins.length(); j++) {
										JSONObject json2 = admins.getJSONObject(j);
										if (json2.getString("user_id").equals(json.getString("creator"))) {
											admin = json2;
											break;
										}
									}
									project = ViewUtils.projectFromJson(json, admin);
									// A project whose id equals the current user id is not added;
									// an equal project already in the list is replaced in place,
									// so duplicates are not appended.
									if (!project.getId().equals(AppHolder.instance.get().getCurrentUserId())) {

										if (selectedProjects.contains(project)) {
											int index = selectedProjects.indexOf(project);
											selectedProjects.set(index, project);
										} else
											selectedProjects.add(project);
									}
								} catch (Throwable ex) {
									// A project that fails to parse is logged and skipped, and the
									// loop goes on with the rest.
									Logger.error(new Exception("Broken project: " + json, ex));
								}
							}


							// The empty-albums text is shown when the response had entries but
							// none were kept.
							if (selectedProjects.size() == 0)
								ViewUtils.setVisible(emptyAlbumsText, true);

							GridLayoutManager layoutManager = new GridLayoutManager(MomentTagActivity.this, 2);
							albumsRecycler.setLayoutManager(layoutManager);


							albumsAdapter = new ProjectTagAdapter(MomentTagActivity.this, selectedProjects);
							AnimationAdapter wrapped = new AlphaInAnimationAdapter(albumsAdapter);
							wrapped.setFirstOnly(false);
							ScaleInAnimationAdapter wrapper = new ScaleInAnimationAdapter(wrapped);
							wrapper.setFirstOnly(false);
							albumsRecycler.setAdapter(wrapper);

							albumsRecycler.setHasFixedSize(true);

							albumsRecycler.setItemAnimator(new DefaultItemAnimator());

							if (!albumsRecycler.isComputingLayout())
								wrapper.notifyDataSetChanged();
						}

					} else {
						Logger.warning("0 projects or couldn't load");
					}
				}
			});
		}
	}

	/**
	 * An empty or whitespace-only field counts as valid; otherwise every comma-separated, trimmed
	 * entry has to pass ViewUtils.isValidEmail.
	 */
	private boolean validateEmails() {
		boolean result = true;
		String emailsInput = inviteEmails.getText().toString();
		if (!emailsInput.trim().isEmpty()) {
			String[] emails = emailsInput.split(",");
			boolean valid = true;
			for (String email : emails) {
				if (!ViewUtils.isValidEmail(email.trim()))
					valid = false;
			}
			if (!valid) {
				result = false;
				Toaster.show(MomentTagActivity.this, "Please enter valid email(s). If entering more than one, separate by comma.");
				// On failure an expanded album panel is collapsed by clicking the toggle button,
				// which also avoids reloading albums since the panel is then collapsed.
				if (albumsExpanded)
					changeAlbumButton.callOnClick();
			}
		}
		return result;
	}

	private void toggleAlbums() {

		if (albumsTop == null) {
			// Remember where the layout starts on screen; it is used as the expanded height.
			Rect positionRect = new Rect();
			Point point = new Point();
			changeAlbumLayout.getGlobalVisibleRect(positionRect, point);
			albumsTop = positionRect.top;

			Logger.debug("positionRect.top: " + positionRect.top);
			Logger.debug("point.y: " + point.y);
		}

		// Collapsing shrinks to 60 dp converted to pixels; expanding grows from zero to the
		// remembered albumsTop.
		if (albumsExpanded) {
			// collapse
			int px = ColorUtils.dpToPx(60);
			animateHeight(changeAlbumLayout, false, px);
		} else {
			// expand
			animateHeight(changeAlbumLayout, true, albumsTop);
		}

		albumsExpanded = !albumsExpanded;

		// The toggle icon turns to 135 degrees when expanded and back to 0 when collapsed, after a
		// 500 ms delay.
		albumsToggleIcon.animate().rotation(albumsExpanded ? 135 : 0).setStartDelay(500);
	}

	/**
	 * Expands a view from zero up to destHeight, or collapses it from its measured height down to destHeight.
	 */
	private static void animateHeight(final View v, final boolean expand, final int destHeight) {
		// The current measured height is the start point for a collapse; for an expand the height
		// is reset to 0 first.
		final int curHeight = v.getMeasuredHeight();
		if (expand)
			v.getLayoutParams().height = 0;

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (expand) {
					// Expanding to 900 px gives 225 px at interpolated time 0.25.
					v.getLayoutParams().height = (int)(destHeight * interpolatedTime);
				} else {
					// Collapsing from 800 px to 60 px gives 60 + 740 × 0.5 = 430 px halfway
					// through.
					v.getLayoutParams().height = (int)(destHeight + (curHeight - destHeight) * (1 - interpolatedTime));
				}

				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Declaring bounds changes makes the view be laid out again on each frame.
				return true;
			}
		};

		a.setInterpolator(new FastOutSlowInInterpolator());

		a.setDuration(400);
		v.startAnimation(a);
	}

	/**
	 * Reads the selected flag from whatever list the users adapter currently shows; returns an
	 * empty list before the following users have loaded.
	 */
	public final ArrayList<TaggableUser> getSelectedUsers() {
		ArrayList<TaggableUser> users = new ArrayList<>();
		if (usersAdapter != null && usersAdapter.users != null) {
			for (int i = 0; i < usersAdapter.users.size(); i++) {
				TaggableUser user = usersAdapter.users.get(i);
				if (user.selected)
					users.add(user);
			}
		}
		return users;
	}

	/**
	 * Returns the albums marked selected in the album adapter, or an empty list if the panel was
	 * never loaded.
	 */
	private ArrayList<Project> getSelectedProjects() {
		ArrayList<Project> projects = new ArrayList<>();
		if (albumsAdapter != null && albumsAdapter.projects != null) {
			for (int i = 0; i < albumsAdapter.projects.size(); i++) {
				Project project = albumsAdapter.projects.get(i);
				if (project.selected)
					projects.add(project);
			}
		}
		return projects;
	}

	private void searchUsers() {
		// Skips a repeat of the query just handled; this check is case-sensitive.
		if (lastSearch.equals(searchQuery))
			return;
		lastSearch = searchQuery;

		// Selected users are captured first so each branch below keeps them in the list and their
		// selection is not lost.
		final ArrayList<TaggableUser> selectedUsers = getSelectedUsers();

		Logger.debug("WILL BE SEARCHING: " + searchQuery);
		// An empty query restores selected plus followed users; one or two characters show only
		// selected users with a hint; three or more query the server.
		if (searchQuery.length() == 0) {
			usersAdapter.users = getUsersToShow();

			if (!usersRecycler.isComputingLayout())
				usersWrapperAdapter.notifyDataSetChanged();

			setEmptyText("");

		} else if (searchQuery.length() < 3) {
			usersAdapter.users = selectedUsers;
			if (!usersRecycler.isComputingLayout())
				usersWrapperAdapter.notifyDataSetChanged();

			setEmptyText(getString(R.string.type_at_least_3_characters_to_search));

		} else {
			setEmptyText(getString(R.string.searching));

			// The query is captured so a late response for an older query can be told apart.
			final String searchedFor = lastSearch;
			final RequestBody body = new FormBody.Builder()
					.add("search", searchQuery)
					.build();

			new ApiRequest2(MomentTagActivity.this, "friends/search", body).start(new ApiRequestCallback() {
				@Override
				public void onResponse() throws JSONException {
					// Ignore results of an outdated search
					if (searchQuery.equalsIgnoreCase(searchedFor) && response.has("content")) {
						JSONObject json = response.getJSONObject("content");
						JSONArray friendsJson = json.getJSONArray("friends");
						ArrayList<TaggableUser> friends = new ArrayList<>();
						if (friendsJson.length() > 0) {
							for (int i = 0; i < friendsJson.length(); i++) {
								JSONObject friend = friendsJson.getJSONObject(i);
								String imageUrl = friend.getString("profile_picture");
								String name = friend.getString("username");
								String id = friend.getString("user_id");
								friends.add(new TaggableUser(id, name, imageUrl));
							}
						}

						// Search locally for users in all users cache
						ArrayList<TaggableUser> allSearchedUsers = new ArrayList<TaggableUser>();

						if (includeAllUsers) {

							// A cached user matches when the query appears anywhere in the name,
							// case-insensitively and taken literally through Pattern.quote; names
							// shorter than the query are skipped.
							int queryLength = searchQuery.length();

							for (int i = 0; i < allUsers.size(); i++) {
								TaggableUser chatUser = allUsers.get(i);
								String text = chatUser.name;

								int textLength = text.length();
								if (queryLength <= textLength) {
									Pattern p = Pattern.compile(Pattern.quote(searchQuery), Pattern.CASE_INSENSITIVE);
									Matcher m = p.matcher(text);

									if (m.find())
										allSearchedUsers.add(chatUser);
								}
							}
						}

						if (allSearchedUsers.size() > 0) {
							friends.addAll(allSearchedUsers);
							// Sorting uses TaggableUser's natural order and only runs when local
							// matches were added.
							Collections.sort(friends);
						}

						// Results are appended after the selected users, leaving out any already
						// in the list.
						for (int i = 0; i < friends.size(); i++) {
							TaggableUser user = friends.get(i);
							if (!selectedUsers.contains(user))
								selectedUsers.add(user);
						}

						usersAdapter.users = selectedUsers;

						if (!usersRecycler.isComputingLayout())
							usersWrapperAdapter.notifyDataSetChanged();

						// The no-results text reflects only the found users, not the selected ones
						// kept at the top.
						setEmptyText(friends.size() == 0 ? getString(R.string.no_results) : "");
					}
				}
			});
		}
	}

	private void setEmptyText(String text) {
		emptyListText.setText(text);
		// Empty text hides the label with INVISIBLE, so its space in the layout is kept.
		emptyListText.setVisibility(ViewUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Selected users come first, then followed users not already present, judged by TaggableUser
	 * equality.
	 */
	public final ArrayList<TaggableUser> getUsersToShow() {
		ArrayList<TaggableUser> users = new ArrayList<>(getSelectedUsers());
		for (int i = 0; i < followingUsers.size(); i++) {
			TaggableUser user = followingUsers.get(i);
			if (!users.contains(user))
				users.add(user);
		}
		return users;
	}

	/**
	 * EventBus calls this on the main thread; the title depends on how many albums are selected,
	 * using the album name in lower case when there is exactly one.
	 */
	public void onEventMainThread(CommandEvent event) {
		String command = event.command;
		if (command.equals("cmdUpdatePostToMomentButtonTitle")) {
			ArrayList<Project> selectedProjects = getSelectedProjects();
			if (selectedProjects.size() == 0)
				postButtonTitle.setText("post to moments");
			else if (selectedProjects.size() == 1)
				postButtonTitle.setText("post to " + selectedProjects.get(0).getName().toLowerCase());
			else
				postButtonTitle.setText("post to multiple");
		}
	}

	@Override
	public final void shutDownUploader() {
		// Shuts down the shared uploader when one exists, before the base class runs its own
		// shutdown.
		if (AppHolder.instance.get().momentUploader != null)
			AppHolder.instance.get().momentUploader.shutDown();

		super.shutDownUploader();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Registers for events while visible, checking first so a repeat onStart does not register
		// twice; onStop unregisters.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
}
