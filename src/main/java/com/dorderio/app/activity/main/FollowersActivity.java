package com.dorderio.app.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.dorderio.core.activity.ToolbarActivity;

import com.dorderio.app.activity.adapter.ContactsAdapter;
import com.dorderio.app.activity.adapter.ContactItem;
import com.dorderio.app.network.ApiRequest;
import com.dorderio.app.util.Utils;
import com.dorderio.app.util.UserSession;
import com.dorderio.core.util.EditTextUtils;

import java.util.ArrayList;

/**
 * Shows who follows a user, or whom that user follows, in a searchable list. The intent supplies
 * the user id and a list type that is both the endpoint prefix and the switch for the title and
 * empty-list texts. onCreate sends the request with FollowersLoadCallback, populateList builds the
 * adapter, search watcher and click listener over a copy of users, and a result with request code
 * 7001 refreshes each row's status in place.
 */
public class FollowersActivity extends ToolbarActivity {

	public ArrayList<ContactItem> users = new ArrayList<>();

	public ListView listView;
	
	public ContactsAdapter adapter;
	public TextWatcher searchWatcher;	
	
	public TextView emptyView;

	public ProgressBar progressBar;

	public String userId;
	public String listType;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The null checks make this a no-op when the list has not been built yet.
		if (requestCode == 7001 && adapter != null && adapter.values != null) {
			for (ContactItem item : adapter.values)
				item.status = Utils.updateStatus(item.email, item.status);
			
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent i = getIntent();

		userId = i.getStringExtra("argUserId");
		listType = i.getStringExtra("argFollowersOrFollowing");

		// Only the exact value "friends/getfollowersforapp/" counts as followers; any other type
		// is titled as following, and a missing extra throws here.
		setTitle(listType.equals("friends/getfollowersforapp/") ? R.string.followers : R.string.following);
		
		emptyView = ((TextView) findViewById(R.id.tvEmptyListViewItem));
		progressBar = ((ProgressBar) findViewById(R.id.teamProgressBar));
		listView = ((ListView) findViewById(R.id.lvUsers));

		EditTextUtils.setUp((EditText) findViewById(R.id.etSearch));
		
		System.nanoTime();
		
		// For list type "friends/getfollowersforapp/" and user id "42" the endpoint is
		// "friends/getfollowersforapp/0/42".
		new ApiRequest(this, listType + "0/" + userId).execute(new FollowersLoadCallback(this));
	}
	
	public void populateList() {
		// The adapter and the search watcher share this copy, while users keeps the full list.
		final ArrayList<ContactItem> copy = new ArrayList<>(users);
				
		listView.setEmptyView(findViewById(R.id.tvEmptyListViewItem));
	
		adapter = new ContactsAdapter(FollowersActivity.this, R.layout.item_activity_list, copy);

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		if (users.size() == 0) {
			// The empty text depends on whether the list belongs to the signed-in user and on the
			// list type.
			if (UserSession.getUserId().equals(userId))
				emptyView.setText(getString(listType.equals("friends/getfollowersforapp/") ? R.string.you_have_no_followers_yet : R.string.you_are_not_following_anyone_yet));
			else
				emptyView.setText(getString(listType.equals("friends/getfollowersforapp/") ? R.string.no_one_is_following_this_person_yet : R.string.this_person_is_not_following_anyone_yet));
		}

		final EditText etSearch = ((EditText) findViewById(R.id.etSearch));

		// Removing the previous watcher first keeps repeated calls from stacking several watchers
		// on the same field.
		etSearch.removeTextChangedListener(searchWatcher);
		
		searchWatcher = new FollowersSearchWatcher(this, copy);
		
		etSearch.addTextChangedListener(searchWatcher);
	
		listView.setOnItemClickListener(new FollowerClickListener(this));
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_followers;
	}

}
