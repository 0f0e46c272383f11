/*
 * Shows the user's notification list and records when it has been seen. onCreate starts
 * loadNotifications, which fetches "app/notification/", appends follower activity to the
 * notifications, updates the unread total kept on mainActivity and swaps the new arrays into the
 * adapter. Leaving by the back arrow or the system back key first calls markViewed when
 * unreadCount is positive. markViewed reports the count to the server and, after a delay, zeroes
 * mainActivity's unread total and asks for an action bar refresh over EventBus. The activity
 * listens on EventBus only between onStart and onStop.
 */
package com.solrelix.inkive.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.MainActivity;
import com.solrelix.inkive.activity.adapter.NotificationsAdapter;
import com.solrelix.inkive.model.CommandEvent;
import com.solrelix.inkive.network.ApiRequest;
import com.solrelix.inkive.network.JsonCallback;
import com.solrelix.inkive.utilities.AppUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NotificationsActivity extends AppCompatActivity {
	static final String TAG = NotificationsActivity.class.getSimpleName();
	public ProgressBar progressBar;
	MainActivity mainActivity;
	NotificationsAdapter adapter;
	/**
	 * These arrays start empty so the adapter can be built before any response arrives;
	 * loadNotifications replaces them with new arrays rather than filling them.
	 */
	JSONArray followersActivity = new JSONArray();
	JSONArray notifications = new JSONArray();
	JSONArray alreadyViewed = new JSONArray();
	public int unreadCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_activity);

		mainActivity = (MainActivity) getApplication();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		loadNotifications();

		ActionBar actionBar = AppUtils.setupActionBar(this);

		TextView tabBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tabBarTitle);
		tabBarTitle.setText(R.string.notifications);
		tabBarTitle.setVisibility(View.VISIBLE);

		final ImageButton backStep = (ImageButton)actionBar.getCustomView().findViewById(R.id.back_step);
		backStep.setVisibility(View.VISIBLE);
		backStep.setImageResource(R.drawable.btn_back);
		backStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(unreadCount > 0)
					markViewed();

				finish();
			}
		});

		//Adapter
		StickyListHeadersListView stickyListHeadersListView = (StickyListHeadersListView) findViewById(R.id.list);
		// The adapter gets the empty arrays for now; loadNotifications later assigns the loaded
		// arrays straight to the adapter's fields.
		adapter = new NotificationsAdapter(this, notifications, alreadyViewed, this);
		stickyListHeadersListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Half a second after resuming, closes mainActivity's progress dialog if it is still
		// attached, so it does not stay over this screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				if(mainActivity.progressDialog != null && mainActivity.progressDialog.isAdded()){
					mainActivity.progressDialog.dismiss();
				}

				if(mainActivity.progressDialog != null) {
					// dialog state text, built but not logged
					new StringBuilder("ma.simpleProgressDialog: ").append(mainActivity.progressDialog);
					new StringBuilder("ma.simpleProgressDialog.isAdded(): ").append(mainActivity.progressDialog.isAdded());
				}
			}
		}, 500);

	}

	public final void loadNotifications(){

		progressBar.setVisibility(View.VISIBLE);

		String url = "app/notification/";

		ApiRequest request = new ApiRequest(this, url, null);
		request.execute(new JsonCallback() {

			@Override
			public void onResponse() throws JSONException {
				// The spinner shown when the request started is hidden as soon as any response
				// comes back.
				progressBar.setVisibility(View.INVISIBLE);

				notifications = new JSONArray();
				followersActivity = new JSONArray();
				alreadyViewed = new JSONArray();

				// load notifications
				notifications = response.getJSONArray("notifications");

				// load followers activity
				followersActivity = response.getJSONArray("followers_activity");

                //load already viewed notifications
                alreadyViewed = response.getJSONArray("already_viewed");

                // append followers activity to the end of the notifications list
                for( int i = 0; i < followersActivity.length(); i++){
                    // Follower entries go after all notifications, so the adapter sees one list: 3
                    // notifications and 2 follower items give a combined array of 5, notifications
                    // first.
                    notifications.put(followersActivity.getJSONObject(i));
                }

				// The unread total is the combined length, and viewed items come in their own
				// array; in the example above it becomes 5.
				mainActivity.unreadNotifications = notifications.length();

				// The empty label appears only when both the combined list and the viewed list are
				// empty.
				if(notifications.length() == 0 && alreadyViewed.length() == 0){
					findViewById(R.id.tvNoNotifs).setVisibility(View.VISIBLE);
				}

				adapter.notifications = notifications;
				adapter.alreadyViewed = alreadyViewed;

				adapter.notifyDataSetChanged();
			}
		});
	}

    final void markViewed(){
		
		// The local reset and action bar refresh run 500 ms later, whatever the server answers.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				mainActivity.unreadNotifications = 0;
				EventBus.getDefault().post(new CommandEvent("cmdUpdateActionBar"));
			}
		}, 500);

		String url = "inkive/notifedviewed";

		// Sends the current time in milliseconds and unreadCount, both as decimal strings.
		RequestBody formBody = new FormEncodingBuilder()
		.add("notification_time", System.currentTimeMillis()+"")
		.add("notification_howmany", unreadCount+"")
		.build();

		ApiRequest request = new ApiRequest(getApplicationContext(), url, formBody);
		request.execute(new JsonCallback() {

			@Override
			public void onResponse() throws JSONException {

				if(response.has("success") && response.getBoolean("success")){
					// marked as viewed, nothing else to update
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if(unreadCount > 0)
			markViewed();

		super.onBackPressed();
	}

	/**
	 * EventBus calls this on the main thread for each CommandEvent posted while registered; only
	 * "cmdNotificationsLoaded" is acted on, by closing mainActivity's progress dialog.
	 */
	public void onEventMainThread(CommandEvent event) {
		if(event.command.equals("cmdNotificationsLoaded")){
			mainActivity.progressDialog.dismiss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with unregister in onStop, so events reach this activity only while it is
		// started.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		// The dialog is dismissed only when it is attached.
		if(mainActivity.progressDialog != null && mainActivity.progressDialog.isAdded()){
			mainActivity.progressDialog.dismiss();
		}
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();

		EventBus.getDefault().unregister(this);
	}

}
