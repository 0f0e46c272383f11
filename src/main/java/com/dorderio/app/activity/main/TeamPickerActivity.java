package com.dorderio.app.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.dorderio.core.activity.ToolbarActivity;

import com.dorderio.app.activity.adapter.ContactsAdapter;
import com.dorderio.app.activity.adapter.ContactItem;
import com.dorderio.app.model.BusEvent;
import com.dorderio.app.model.Project;
import com.dorderio.app.model.TeamMember;
import com.dorderio.app.network.ApiRequest;
import com.dorderio.app.util.Utils;
import base.shared.app.utilities.Strings;
import com.dorderio.app.util.UserSession;
import com.dorderio.core.base.AppUtils;
import com.dorderio.core.util.EditTextUtils;
import com.dorderio.core.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;

import org.jetbrains.annotations.NotNull;

/**
 * Picks users to add to a project, as "admins" or as "tagged". onCreate parses the project and the
 * already-added members from intent JSON, then requests the signed-in user's following list with
 * TeamLoadCallback. setupList puts a copy of users into the adapter and attaches
 * TeamSearchWatcher. searchTeamMembers then switches the shown list between that full copy, an
 * empty list with a hint, and a server search. lastSearch holds the last text handled, so the same
 * text is not processed twice in a row.
 */
public class TeamPickerActivity extends ToolbarActivity {

	public ArrayList<ContactItem> users = new ArrayList<>();
	/**
	 * Filled from the argAlreadyAddedUsers extra; ids are added only for members whose id is not
	 * null.
	 */
	public HashSet<String> addedEmails = new HashSet<>();
	public HashSet<String> addedIds = new HashSet<>();

	public ListView listView;
	
	public ContactsAdapter adapter;
	public TextWatcher searchWatcher;	
	
	public String searchText;
	public String lastSearch = "";

	public TextView emptyView;

	public ProgressBar progressBar;
	public Project project;
	
	public String teamUpType;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 7001) {
			// Refresh each status; entries with status 97 are left alone
			for (ContactItem item : adapter.values) {
				if (item.status == 97)
					continue;

				final String email = item.email;
				final int oldStatus = item.status;
				final int newStatus = Utils.updateStatus(email, oldStatus);
					
				// Only results 91 and 92 change a row, to 95 and 96; for any other result the old
				// status stays. For example, if updateStatus returns 91 the row is set to 95.
				switch (newStatus) {
					case 91:
						item.status = 95;
						break;

					case 92:
						item.status = 96;
						break;
				}
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Gson returns null for a null string, so a missing extra lands in the branch below.
		project = AppUtils.gson.fromJson(getIntent().getStringExtra("argProject"), Project.class);
		
		if (project == null) {
			// The field gets an empty Project before finishing, so code that reads it during
			// teardown sees an object rather than null.
			project = new Project();
			finish();
			return;
		}

		final String argTeamUpType = getIntent().getStringExtra("argTeamUpType");
		
		// "creators" picks the co-designer title and the "admins" type; any other value gives the
		// tag title and "tagged", and a missing extra throws.
		setTitle(argTeamUpType.equals("creators") ? R.string.add_as_a_codesygner : R.string.tag_action);
		teamUpType = argTeamUpType.equals("creators") ? "admins" : "tagged";

		if (getIntent().hasExtra("argAlreadyAddedUsers")) {
			List<TeamMember> alreadyAdded = AppUtils.gson.fromJson(getIntent().getStringExtra("argAlreadyAddedUsers"), new TeamMemberTypeToken(this).getType());
			
			for (TeamMember member : alreadyAdded) {
				addedEmails.add(member.email);
				
				if (member.id != null)
					addedIds.add(String.valueOf(member.id));
			}
		}
		
		emptyView = ((TextView) findViewById(R.id.tvEmptyListViewItem));
		progressBar = ((ProgressBar) findViewById(R.id.teamProgressBar));
		listView = ((ListView) findViewById(R.id.lvUsers));

		EditTextUtils.setUp((EditText) findViewById(R.id.etSearch));
		
		progressBar.setVisibility(View.VISIBLE);
		
		// For user id "42" the endpoint is "friends/getfollowingforapp/0/42"; the progress bar is
		// made visible just before the request.
		new ApiRequest(this, "friends/getfollowingforapp/0/" + UserSession.getUserId()).execute(new TeamLoadCallback(this));
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(@NotNull BusEvent event) {
		if (event.command.equals("cmdEditorCloseAndGo")) {
			finish();
		}
	}

	public ArrayList<ContactItem> copyUsers() {
		// A fresh list on each call lets the adapter clear or replace its values without touching
		// users.
		final ArrayList<ContactItem> copy = new ArrayList<>(users);
		return copy;
	}

	public void setupList() {
		listView.setEmptyView(findViewById(R.id.tvEmptyListViewItem));
	
		adapter = new ContactsAdapter(TeamPickerActivity.this, R.layout.item_activity_list, copyUsers());

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		final EditText etSearch = ((EditText) findViewById(R.id.etSearch));
		etSearch.setHint(AppUtils.formatString(R.string.search_s_users, new Object[]{Strings.brand.getName()}));
		// Removing the old watcher before adding the new one keeps repeated setupList calls from
		// stacking watchers.
		etSearch.removeTextChangedListener(searchWatcher);
		
		searchWatcher = new TeamSearchWatcher(this, etSearch);
		
		etSearch.addTextChangedListener(searchWatcher);
	
		listView.setOnItemClickListener(new TeamClickListener(TeamPickerActivity.this));
	}

	public static void searchTeamMembers(final TeamPickerActivity activity, final ContactsAdapter adapter) {
		// Runs only when the text has changed since the last handled search; lastSearch is updated
		// before any branch runs.
		if (!activity.lastSearch.equals(activity.searchText)) {
			activity.lastSearch = activity.searchText;

			Logger.d("WILL BE SEARCHING: " + activity.searchText);

			// For example, "" restores the full copy, "ab" clears the list and shows the
			// three-character hint, and "abc" sends a server search.
			if (activity.searchText.length() == 0) {
				adapter.values = activity.copyUsers();
				adapter.notifyDataSetChanged();
			}
			else if (activity.searchText.length() < 3) {
				adapter.values.clear();
				adapter.notifyDataSetChanged();

				activity.emptyView.setText(R.string.type_at_least_3_characters_to_search);
			}
			else {
				activity.emptyView.setText(R.string.searching);

				final List<String> keys = new ArrayList<>();
				final List<String> values = new ArrayList<>();

				final String query = activity.searchText;
				if (query == null)
					throw new NullPointerException("value == null");

				// Form-encode the search field by hand
				keys.add(URLEncoder.encode("search", StandardCharsets.UTF_8));
				// The query is encoded the same way, so "a b" is sent as "a+b".
				values.add(URLEncoder.encode(query, StandardCharsets.UTF_8));

				final FormBody body = new FormBody(keys, values);

				// The query as it stood when sent goes to TeamSearchCallback along with the
				// adapter; lastSearch may change before the response arrives.
				final String lastSearchAtSearchTime = activity.lastSearch;
				
				new ApiRequest(activity, "friends/search", body).execute(new TeamSearchCallback(activity, lastSearchAtSearchTime, adapter));
			}
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_team_picker;
	}

}
