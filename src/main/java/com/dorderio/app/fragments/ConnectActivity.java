/*
 * Drives a find-friends screen as a small state machine keyed by step_. Step 6 lists three main
 * actions, step 4 shows local contacts loaded off the UI thread, and step 7 shows server search
 * results; updateStepVisibility also knows a step 5. The contact lists and search strings are
 * static and shared with the listener and callback classes. Each setList call replaces the
 * adapter, search watcher and item click listener for the new step. Back press returns to step 6,
 * and the step survives recreation through the "index" key.
 */
package com.dorderio.app.fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.facebook.GraphResponse;

import com.dorderio.app.activity.adapter.ContactItem;
import com.dorderio.app.activity.adapter.ContactsAdapter;
import com.dorderio.app.network.ApiRequest;
import base.shared.app.utilities.Strings;
import com.dorderio.app.util.UserSession;
import com.dorderio.app.util.Utils;
import com.dorderio.core.base.AppUtils;
import com.dorderio.core.util.EditTextUtils;
import com.dorderio.core.util.Logger;
import com.dorderio.core.util.PermissionsKt;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;

public class ConnectActivity extends ToolbarActivity {
	/**
	 * Checked in onActivityResult; only on step 7 does it refresh item statuses.
	 */
	private final static int REQUEST_LOAD_CONTACTS = 7001;

	public EditText searchInput;
	/**
	 * Static, so both outlive the activity; searchContacts compares them to skip repeated queries,
	 * and back press resets both.
	 */
	public static String lastSearch = "";
	public static String searchQuery = "";
	public TextWatcher searchWatcher;
	public String invitationMessage;
	public String inviteEmailMessage;

	/**
	 * Static, so after recreation in the same process onCreate can show it again without
	 * refetching.
	 */
	public static ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();

	public ProgressBar progressBar;

	public ListView facebookOrPlatformUsersList;
	public LinearLayout llFacebookOrPlatformViewContainer;

	public ListView localContactsList;
	public LinearLayout llLocalContactsViewContainer;

	/**
	 * The adapter is built on this list, so filterContacts changes it in place and then notifies.
	 */
	public static ArrayList<ContactItem> filteredContacts = new ArrayList<ContactItem>();
	public ContactsAdapter adapter;

	/**
	 * -1 means unset; loadStep and updateStepVisibility read it as 6.
	 */
	public int step_ = -1;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_connect;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.find_friends);

		invitationMessage = getString(R.string.your_invitation_to_join_dorderio);
		inviteEmailMessage = getString(R.string.invite_email_message);

		progressBar = (ProgressBar) findViewById(R.id.progressBarFindFriends2PlatformersInFB);
		progressBar.setVisibility(View.GONE);

		localContactsList = (ListView) findViewById(R.id.lvLocalContacts);
		facebookOrPlatformUsersList = (ListView) findViewById(R.id.lvFacebookOrPlatformUsers);

		searchInput = (EditText) findViewById(R.id.inputSearchFindFriends);
		EditTextUtils.setUp(searchInput);

		llFacebookOrPlatformViewContainer = (LinearLayout) findViewById(R.id.llFacebookOrPlatformContainer);
		llLocalContactsViewContainer = (LinearLayout) findViewById(R.id.llLocalContactsContainer);

		final TextView emptyListText = (TextView) findViewById(R.id.empty_activity_list_item);
		emptyListText.setText(AppUtils.formatString(R.string.search_s_users, new Object[]{Strings.INSTANCE.getAppName()}));

		// On restore, step 6 rebuilds the actions and other steps reuse the static contacts; step
		// 4 reapplies lastSearch, and since 4 is not 0 no item is pinned.
		if (savedInstanceState != null && savedInstanceState.containsKey("index")) {
			if ((step_ = savedInstanceState.getInt("index")) == 6)
				loadStep();
			else {
				setList(contacts, step_);
				if (step_ == 4)
					filterContacts(step_);
			}
		} else {
			step_ = 6;
			loadStep();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request code 5003 with no denied grant restarts the contacts load.
		if (requestCode == 5003 && !PermissionsKt.anyDeniedIn(grantResults))
			restartContactsLoadWithProgress();
	}

	@Override
	public boolean handleBackPress() {
		// Order matters: the base class handles first, then a fragment back stack is left to
		// default handling, and only then does a non-main step return to step 6. Clearing both
		// search strings keeps the next search from being skipped as a duplicate.
		if (super.handleBackPress()) {
			return true;
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			return false;
		} else if (step_ != 6) {
			lastSearch = "";
			searchQuery = "";
			searchInput.setText("");
			step_ = 6;
			updateStepVisibility();
			loadStep();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_LOAD_CONTACTS && step_ == 7) {
			// Recomputes each shown item's status from its id and current status after returning
			// from the request started with REQUEST_LOAD_CONTACTS.
			for (final ContactItem contact : adapter.values)
				contact.status = Utils.updateStatus(contact.id, contact.status);

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		state.putInt("index", step_);
	}

	/**
	 * Builds the list for a step; with no response, step 6 shows the main actions and step 7 an empty list.
	 */
	public final void populateStep(final GraphResponse response, final int step_) {

		final ArrayList<ContactItem> options = new ArrayList<ContactItem>();

		// A non-null response adds nothing and setList is not called, so the current list stays;
		// with no response, steps other than 6 and 7 also do nothing.
		if (response == null) {
			if (step_ == 6) {
				options.add(new ContactItem(null, 1, Strings.INSTANCE.getAppName(), "", "", R.drawable.app_logo));
				options.add(new ContactItem(null, 1, getString(R.string.contacts), "", "", R.drawable.ic_contacts_24dp));
				options.add(new ContactItem(null, 1, getString(R.string.invite_by_email), "", "", R.drawable.ic_email_24dp));
				setList(options, step_);
			} else if (step_ == 7) {
				setList(options, step_);
			}
		}
	}

	// requests the users followed by the current user
	public final void fetchFollowing() {
		final ApiRequest facebookFriends = new ApiRequest(this, "friends/getfollowingforapp/0/" + UserSession.getUserId(), null);
		// The path ends with the id from UserSession, and the reply goes to FollowingCallback,
		// which holds this activity.
		facebookFriends.execute(new FollowingCallback(this));
	}

	public final void loadStep() {
		// The local copy shadows the field; steps other than 6 and 4 load nothing here.
		final int step_ = this.step_ == -1 ? 6 : this.step_;

		if (step_ == 6)	// show the 3 main actions
			populateStep(null, step_);
		else if (step_ == 4)
			fetchContacts();
	}

	public final void updateStepVisibility() {
		final int step_ = this.step_ == -1 ? 6 : this.step_;
		Logger.debug("create Step_: " + this.step_);
		// Only step 6 hides the search box; other steps leave its visibility to setList.
		if (step_ == 6) {	//Main actions
			llLocalContactsViewContainer.setVisibility(View.VISIBLE);
			llFacebookOrPlatformViewContainer.setVisibility(View.GONE);
			searchInput.setVisibility(View.GONE);
		} else if (step_ == 5) {
			llLocalContactsViewContainer.setVisibility(View.GONE);
			llFacebookOrPlatformViewContainer.setVisibility(View.VISIBLE);
		} else if (step_ == 4) {	//Contacts Step
			llLocalContactsViewContainer.setVisibility(View.VISIBLE);
			llFacebookOrPlatformViewContainer.setVisibility(View.GONE);
		} else if (step_ == 7) {
			llLocalContactsViewContainer.setVisibility(View.GONE);
			llFacebookOrPlatformViewContainer.setVisibility(View.VISIBLE);
		}
	}

	public final void fetchContacts() {
		// ContactsFetcher runs on a new HandlerThread, off the UI thread; the thread ends once it
		// has run.
		final HandlerThread h = new HandlerThread("fetchContactsThread");
		h.start();

		final Handler handler = new Handler(h.getLooper());
		handler.post(new ContactsFetcher(this));
		// quitSafely lets the looper finish messages already queued, so the posted fetcher still
		// runs before the thread stops.
		h.quitSafely();
	}

	public final void restartContactsLoadWithProgress() {
		// The step is set to 4 before fetching, so any later back press returns to the main
		// actions.
		step_ = 4;

		llLocalContactsViewContainer.setVisibility(View.GONE);
		llFacebookOrPlatformViewContainer.setVisibility(View.GONE);
		searchInput.setVisibility(View.GONE);

		progressBar.setVisibility(View.VISIBLE);

		// Clears the shared list in place before the new fetch starts.
		contacts.clear();
		adapter.notifyDataSetChanged();

		fetchContacts();
	}

	/**
	 * Fills filteredContacts with the contacts whose name contains lastSearch.
	 */
	public final void filterContacts(final int type) {
		// A name shorter than the search cannot contain it, so it is skipped before matching. For
		// example, with "ann" the names "Joanna" and "ANNE" match and "An" is skipped.
		final int max = lastSearch.length();

		filteredContacts.clear();

		int i = 0;
		if (type == 0) {	// the first item is never filtered out
			// Type 0 needs at least one contact, or get(0) throws.
			final ContactItem contactForHimself = contacts.get(i);
			filteredContacts.add(contactForHimself);
			++i;
		}

		for (; i < contacts.size(); ++i) {
			final ContactItem contact = contacts.get(i);
			final String contactName = contact.name;
			if (max <= contactName.length()) {
				// Quoting makes characters such as "." or "+" match literally, and matching
				// ignores case.
				final Pattern pattern = Pattern.compile(Pattern.quote(lastSearch), Pattern.CASE_INSENSITIVE);
				if (pattern.matcher(contactName).find())
					filteredContacts.add(contact);
			}
		}

		adapter.notifyDataSetChanged();
	}

	public final void searchContacts(final ContactsAdapter adapter) {
		// Repeating the last query returns at once and sends no request.
		if (lastSearch.equals(searchQuery)) {
			return;
		}

		lastSearch = searchQuery;
		Logger.debug("WILL BE SEARCHING: " + searchQuery);

		// An empty query restores a full copy of contacts, one or two characters clear the list
		// with no request, and three or more post the search. For example, "ab" clears and "abc"
		// sends.
		if (searchQuery.length() == 0) {
			adapter.values = new ArrayList<ContactItem>(contacts);
			adapter.notifyDataSetChanged();
		} else if (searchQuery.length() < 3) {
			adapter.values.clear();
			adapter.notifyDataSetChanged();
		} else {
			final List<String> argNames = new ArrayList<String>();
			final List<String> argValues = new ArrayList<String>();

			final String value = searchQuery;
			// A null searchQuery throws here, before encoding.
			if (value == null) {
				throw new NullPointerException("value == null");
			}
			// form-encode the search parameter
			argNames.add(URLEncoder.encode("search", StandardCharsets.UTF_8));
			argValues.add(URLEncoder.encode(value, StandardCharsets.UTF_8));

			final FormBody body = new FormBody(argNames, argValues);
			progressBar.setVisibility(View.VISIBLE);

			// The query sent and the adapter to fill are handed to SearchCallback.
			final String query = lastSearch;
			final SearchCallback onComplete = new SearchCallback(this, query, adapter);

			final ApiRequest searchUsers = new ApiRequest(this, "friends/search", body);
			searchUsers.execute(onComplete);
		}
	}

	public final void setList(final ArrayList<ContactItem> prolist, final int step) {
		// The given list becomes the shared contacts, and the adapter gets a copy, so filtering
		// never removes entries from contacts.
		contacts = prolist;
		filteredContacts = new ArrayList<ContactItem>(contacts);

		// Steps 4 and 6 use the local list; any other step uses the server list and its empty-view
		// text.
		final ListView listView = step == 4 || step == 6 ? localContactsList : facebookOrPlatformUsersList;

		if(step != 4 && step != 6)
			listView.setEmptyView(findViewById(R.id.empty_activity_list_item));

		adapter = new ContactsAdapter(this, R.layout.item_activity_list, filteredContacts);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		updateStepVisibility();
		progressBar.setVisibility(View.GONE);

		if (step != 6)
			searchInput.setVisibility(View.VISIBLE);
		else
			searchInput.setVisibility(View.GONE);

		if (step == 7)
			searchInput.setHint(AppUtils.formatString(R.string.search_s_users, new Object[]{Strings.INSTANCE.getAppName()}));
		else
			searchInput.setHint(R.string.type_here_to_search);

		{
			// SEARCH BAR LISTENER
			searchInput.removeTextChangedListener(searchWatcher);
			// The previous watcher is removed first so only one watcher, bound to the current
			// step, reacts to typing.
			searchWatcher = new SearchTextWatcher(this, step);
			searchInput.addTextChangedListener(searchWatcher);
		}

		// LISTEN FOR CLICK ON ITEMS
		listView.setOnItemClickListener(new ContactItemClickListener(this, step));
	}

	/**
	 * Returns the photo URI of a contact only when the contacts provider has a photo data row and
	 * a readable photo stream for it; otherwise, or if the query throws, it returns null. The
	 * cursor is closed in finally, even on the early returns.
	 */
	public final Uri getContactPhotoUri(final long contactId) {
		Cursor cursor = null;
		try {
			// The selection is built by concatenation, which only holds digits because contactId
			// is a long.
			cursor = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					null,
					ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
					null,
					null);
			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					return null; // no photo
				}
			} else {
				return null; // no cursor
			}
		} catch (Exception e) {
			Logger.error(e);
			return null;
		} finally {
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
				Logger.warn(e);
			}
		}
		// Reached only when the cursor found a photo row and was closed.
		final Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

		final InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), person);
		if (stream == null) {
			return null; // no photo stream
		}
		try {
			// The stream is opened only to confirm the photo exists, so it is closed at once.
			stream.close();
		} catch (Exception e) {
			Logger.warn(e);
		}

		return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}
}
