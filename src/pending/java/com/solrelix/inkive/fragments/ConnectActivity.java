/*
 * Runs the "find friends" screen, which moves between a three-row menu, a search over app users,
 * the phone's contacts that have an email address, and Facebook friends. The `step` field records
 * the current screen. loadStep and the menu clicks start a load for it, handleResponse turns a
 * Facebook response or a fixed menu into UserItem rows, and showItems binds those rows to one of
 * two list views, installs the search watcher and click handler for that screen, and calls
 * updateStepViews to switch containers. The back button and the system back key return to the menu
 * from any other screen, and leave the activity from the menu. Contacts are read on a background
 * HandlerThread and posted back to the main thread, while app-user searches go through ApiRequest
 * guarded by the `searching` flag.
 */
package com.solrelix.inkive.fragments;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.solrelix.inkive.utilities.FacebookHelper;
import com.solrelix.inkive.utilities.PreferenceStore;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the options to find friends: Facebook friends, local contacts and users of the app.
 * Uses the Facebook SDK and the phone's contacts API.
 */
public class ConnectActivity extends AppCompatActivity
{
	static final String TAG = ConnectActivity.class.getSimpleName();
	/**
	 * Static, so one action bar reference is shared by every instance of this activity and
	 * replaced by each onCreate.
	 */
	static ActionBar actionBar;
	// Current screen: 4 contacts, 5 Facebook friends, 6 menu, 7 app users; -1 is treated as the menu
    public int step = -1;
    /**
     * Its click listener is also triggered by onBackPressed, so both paths share the same
     * return-to-menu logic.
     */
    public ImageButton backButton;
	
	/**
	 * Rows the current adapter shows; the local filter clears and refills it on each keystroke,
	 * which is why showItems copies its input list into it.
	 */
	ArrayList<UserItem> visibleItems;
	
	EditText searchInput;
	ProgressBar progressBar;
	/**
	 * The first list hosts the menu and contacts (types 6 and 4); the second hosts Facebook
	 * friends and app users.
	 */
	ListView localContactsList, facebookOrInkiveList;
	LinearLayout localContactsContainer, facebookContainer;

	MainActivity app;
	PreferenceStore sessionStore;
	
	String inviteSubject, inviteMessage;

    /**
     * Kept so showItems can remove the previous watcher before adding a new one; otherwise each
     * screen change would stack another listener on the same box.
     */
    private TextWatcher searchWatcher;
	
	/**
	 * Latest text typed on the app-user screen; searchFriends reads it when it runs, including on
	 * a delayed retry.
	 */
	String searchQuery;
	
	/**
	 * True while a friends/search request is outstanding; searchFriends waits instead of sending
	 * another request.
	 */
	boolean searching;
	/**
	 * The query last acted on; because it starts empty, clearing the box before any search returns
	 * early without touching the list.
	 */
	String lastQuery = "";
    /**
     * Filled from the following-for-app request, and restored by searchFriends when the query
     * becomes empty.
     */
    ArrayList<UserItem> followingList = new ArrayList<>();

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.connect_activity);
		
		inviteSubject = getString(R.string.your_invitation_to_join_dorderio);
		inviteMessage = getString(R.string.invite_email_message);
		
		sessionStore = new PreferenceStore(this);
		
		// The cast throws ClassCastException unless the application object is a MainActivity.
		app = (MainActivity) getApplication();

        actionBar = AppUtils.setupActionBar(this);
        AppUtils.configureActionBar(actionBar, getString(R.string.find_friends), true, false, false);

        // Relies on the custom action bar view set up above containing a back_step button.
        backButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.back_step);

        backButton.setOnClickListener(new View.OnClickListener()
        {
			
			@Override
			public void onClick(View view)
			{
                if(step == 6)
                {
                   // Calls the superclass directly rather than onBackPressed(), because this
                   // class's override would click this button again.
                   ConnectActivity.super.onBackPressed();
                }
                else
                {
                    // From any other screen, go back to the menu and rebuild its rows.
                    step = 6;
                    updateStepViews();
                    loadStep();
                }
			}
		});
		
		// loadStep runs last because handleResponse, showItems and updateStepViews use the
		// progress bar, lists and containers found in the lines below.
		step = 6;
		
		progressBar = (ProgressBar) findViewById(R.id.progressBarFindFriends2InkiversInFB);
		progressBar.setVisibility(View.GONE);
		localContactsList = (ListView) findViewById(R.id.lvLocalContacts);
		facebookOrInkiveList = (ListView) findViewById(R.id.lvFacebookOrInkiveUsers);
		searchInput = (EditText) findViewById(R.id.inputSearchFindFriends);
		facebookContainer = (LinearLayout) findViewById(R.id.llFacebookInkiveContainer);
		localContactsContainer = (LinearLayout) findViewById(R.id.llLocalContactsContainer);
		
		loadStep();
	}
	
	//Load main menu Navigation
	public void loadStep()
	{
		// A step of -1 is handled as the menu.
		final int type = step == -1 ? 6 : step;
		if (type == 6)
			handleResponse(null,6);
			
		else if (type == 5)
		{
			
			if (!app.isOnline())
				connectFacebook("");
		}
		else if(type == 4)
		{
			loadContacts();
		}
	}
	
	//Connect facebook
	public void connectFacebook(String user)
	{
		// An already open session fetches friends at once; otherwise the active session is reused,
		// or replaced when it is absent or closed.
		if (FacebookHelper.isSessionOpen())
			fetchFacebookFriends(Session.getActiveSession(), 5);
		
		else
		{
			Session currentSession = Session.getActiveSession();
			
			if (currentSession == null || currentSession.isClosed())
			{
				currentSession = new Session(this);
				Session.setActiveSession(currentSession);
			}
			
			if (!currentSession.isOpened())
			{
				final Session session = currentSession;
				OpenRequest openRequest = new OpenRequest(this);
				// user_friends is requested because the friend query in fetchFacebookFriends reads
				// the friend table.
				openRequest.setPermissions(Arrays.asList("public_profile", "email", "user_friends"));
				openRequest.setCallback(new StatusCallback()
				{
					
					@Override
					public void call(Session session, SessionState state, Exception exception)
					{
						// The callback also fires for states other than opened, so friends are
						// fetched only once the session is open, while FacebookHelper hears every
						// change.
						if(session.isOpened())
						{
							fetchFacebookFriends(session, 5);
						}
						FacebookHelper.onSessionChanged(ConnectActivity.this, session);
					}
				});
				session.openForRead(openRequest);
			}
		}
	}
	
	
	//FetchFriends
	private void fetchFacebookFriends(Session session, final int number)
	{
		// Only number 5 issues a request; any other value does nothing.
		if (number == 5)
		{
			Bundle params = new Bundle();
			// For each friend, the query returns uid, name, pic_square and is_app_user, the
			// properties handleResponse reads for type 5.
			params.putString("q", "SELECT uid, name, pic_square, is_app_user FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
			Request rquest = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback()
			{
				
				@Override
				public void onCompleted(Response response)
				{
					handleResponse(response, number);
				}
			});
			// Runs asynchronously; the callback passes the response and the same number to
			// handleResponse.
			Request.executeBatchAsync(rquest);
		}
   }
	
	//Show items on screen
	public void showItems(final ArrayList<UserItem> list, final int type)
	{
		// Copy, so the filter can clear visibleItems while `list` stays intact as the full source
		// for every keystroke.
		visibleItems = new ArrayList<UserItem>(list);
		
		ListView listView;
		if (type == 4 || type == 6)
			listView = localContactsList;
		
		else{
			
			// The Facebook/app-user list shows the shared empty view, whose text searchFriends
			// changes when a search finds nothing.
			listView = facebookOrInkiveList;
			listView.setEmptyView(findViewById(R.id.empty_activity_list_item));
		}
		final FriendsAdapter main_activity_listAdapter = new FriendsAdapter(this, visibleItems);
		listView.setAdapter(main_activity_listAdapter);
		main_activity_listAdapter.notifyDataSetChanged();
		
		// Visibility follows the `step` field rather than `type`, so callers set step before their
		// rows arrive.
		updateStepViews();
		
		progressBar.setVisibility(View.GONE);
		
		final EditText inputSearch = (EditText) findViewById(R.id.inputSearchFindFriends);
		// The search box is hidden only on the menu.
		if (type != 6)
		{
			inputSearch.setVisibility(View.VISIBLE);
		}
		else
		{
			inputSearch.setVisibility(View.GONE);
		}
		
		if (type == 7)
		{
			inputSearch.setHint(R.string.search_dorderio_users);
		}
		else
		{
			inputSearch.setHint(R.string.type_here_to_search);
		}
		
		inputSearch.removeTextChangedListener(searchWatcher);
		searchWatcher = new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				
				// App users are searched on the server; every other screen filters its rows
				// locally.
				if(type==7) {
					
					searchQuery = inputSearch.getText().toString();
					searchFriends(main_activity_listAdapter);
				}
				else
				{
					String sad = inputSearch.getText().toString();
					int textLength = sad.length();
					// Rows are rebuilt from the full list on each change, keeping names that
					// contain the typed text case-insensitively; Pattern.quote makes characters
					// such as "." match literally. Example: typing "an" keeps "Dana" and "ANNA"
					// and drops "Bo".
					visibleItems.clear();
					
					int i=0;
					if (type == 0)
					{
						visibleItems.add(list.get(0));
						i=1;
					}
					
					for (;i<list.size();i++)
					{
						UserItem userItem = list.get(i);
						
						String name = userItem.name;
                        Matcher matcher = Pattern.compile(Pattern.quote(sad), Pattern.CASE_INSENSITIVE).matcher(name);
						
						if (textLength<= name.length() && matcher.find()) {
							visibleItems.add(userItem);
						}
					}
					main_activity_listAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}
			
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}
		};
		inputSearch.addTextChangedListener(searchWatcher);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, final View v, int position, long id)
			{
				
				// Menu positions follow the row order built in handleResponse: 0 app users, 1
				// contacts, 2 invite by email.
				if (type == 6)
				{
					if (position == 0)
					{
						step = 7;
						
						// Shows an empty app-user list at once, then requests the following list
						// for the stored user_id and shows it when it arrives.
						handleResponse(null, 7);
																					
						new ApiRequest(ConnectActivity.this, "friends/getfollowingforapp/0/" + sessionStore.getValue("user_id"), null).execute(new JsonCallback()
						{

							@Override
							public void onSuccess() throws JSONException
							{
								followingList.clear();
								// The response is an object whose values are friend objects;
								// missing fields default to empty strings, and the status is 91
								// unless "following" equals 2, which gives 90.
								Iterator<String> keysIterator = json.keys();
								while (keysIterator.hasNext())
								{
									String key = keysIterator.next();
									JSONObject friend = json.getJSONObject(key);
									String pp = "";
									if (friend.has("profile_picture"))
									{
										pp = friend.getString("profile_picture");
									}

									String username = "";
									if (friend.has("username"))
									{
										username = friend.getString("username");
									}
									String uid = "";
									if (friend.has("user_id"))
									{
										uid = friend.getString("user_id");
									}
									int followingStatus = 91;
									if (friend.has("following"))
									{
										if (friend.getInt("following") == 2)
											followingStatus = 90;
									}
									UserItem item = new UserItem(pp, followingStatus, username, uid, pp, 0);
									followingList.add(item);
								}
								showItems(followingList, 7);
							}
						});

					}
					else if (position == 999)
					{
						step = 5;
						connectFacebook("");
						progressBar.setVisibility(View.VISIBLE);
					}
					else if (position == 1)
					{
						// Hides the containers and search box and empties the menu rows, so only
						// the progress bar shows until loadContacts posts its rows.
						step = 4;
						localContactsContainer.setVisibility(View.GONE);
						facebookContainer.setVisibility(View.GONE);
						searchInput.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						visibleItems.clear();
						main_activity_listAdapter.notifyDataSetChanged();
						
						loadContacts();
					}
					else if (position == 2)
					{
						// Stays on the menu and opens a share chooser with the invite subject and
						// the message rendered from HTML, with no recipient.
						step = 6;
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("plain/text");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, inviteSubject);
						sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(inviteMessage));
						ConnectActivity.this.startActivityForResult(Intent.createChooser(sendIntent, ""), 0);
					}
				}
				else if (type != 5)
				{
					
					if (type == 4)
					{
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("plain/text");
						// The recipient is the text shown in the clicked row's txtInfo view.
						String targetEmail = ((TextView) v.findViewById(R.id.txtInfo)).getText().toString();
						sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { targetEmail });
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, inviteSubject);
						sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(inviteMessage));
						ConnectActivity.this.startActivityForResult(Intent.createChooser(sendIntent, ""), 0);
					}

					else if(type == 7)
					{
						final ImageView myAvatar = (ImageView) v.findViewById(R.id.imgIcon);
						String firstName = ((TextView) v.findViewById(R.id.txtTitle)).getText().toString();
						// Looks up the view whose id equals the row position; the neutral button
						// forwards to its click handler.
						final ImageView neutralView = (ImageView) v.findViewById(position);
						
						final String a1 = ((TextView) v.findViewById(R.id.hidden_args)).getText().toString();
						final UserItem user_searched = (UserItem)((TextView) v.findViewById(R.id.hidden_args)).getTag();
						
						String l1 = "";
						// The neutral button reads Follow when the row's type is 92 and Unfollow
						// otherwise.
						if (user_searched.type == 92)
							l1 = getString(R.string.follow);
						else
							l1 = getString(R.string.unfollow);
						
						final String l3 = l1;
						// Requires the row icon to hold a BitmapDrawable; any other drawable type
						// makes the cast throw.
						BitmapDrawable myAvatarBitmap = new BitmapDrawable(getResources(), ((BitmapDrawable) myAvatar.getDrawable()).getBitmap());
						new AlertDialog.Builder(ConnectActivity.this).setTitle(user_searched.name).setIcon(myAvatarBitmap)
						.setPositiveButton(R.string.go_to_profile, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								app.fragment.openProfile(user_searched.id);
								dialog.cancel();
							}
						}).setNeutralButton(l3, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();								
								neutralView.performClick();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						}).show();
					}
					
				}
				
				String rowID = ((TextView) v.findViewById(R.id.txtInfo)).getText().toString();
				ImageView imgIcon = (ImageView) v.findViewById(R.id.imgIcon2);
				
				String message = "LIST CLICKED, row :: " + position + " ID: " + rowID;
			}
		});
	}
	
	//Update views
	public void updateStepViews()
	{
		// The back button is made visible on every screen; the search box is hidden here only for
		// the menu and otherwise left to showItems.
		int type = step == -1?6:step;
		String message = "create Step_: " + step;
	
		if (type == 6)
		{
			localContactsContainer.setVisibility(View.VISIBLE);
			facebookContainer.setVisibility(View.GONE);
			searchInput.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
		}
		else if (type == 5)
		{
			localContactsContainer.setVisibility(View.GONE);
			facebookContainer.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
		}
		else if (type == 4)
		{
			localContactsContainer.setVisibility(View.VISIBLE);
			facebookContainer.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
		}
		else if(type == 7)
		{
			localContactsContainer.setVisibility(View.GONE);
			facebookContainer.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
		}
	}

    //Handle Facebook or local contacts request
    public void handleResponse(Response response, final int type)
	{
		ArrayList<UserItem> myFriends = new ArrayList<UserItem>();

		if (response != null)
		{
			try
			{
				// Each parsed GraphUser is read according to type: 1 reads pic_square, name and
				// uid, 2 reads src_small, caption and aid, and 3 or 5 also read is_app_user.
				List<GraphUser> jsonFriends = FacebookHelper.parseUsers(response);

				for (int i = 0; i < jsonFriends.size(); i++)
				{
					GraphUser localInfo = jsonFriends.get(i);
					
					if (type == 1)
					{
						String targetImage = localInfo.getProperty("pic_square") != null ? localInfo.getProperty(
								"pic_square").toString()
								: null;
						String fullSizeImage = localInfo.getProperty("pic_square") != null ? localInfo.getProperty(
								"pic_square").toString()
								: null;
						String targetName = localInfo.getProperty("name").toString();
						String profileId = localInfo.getProperty("uid").toString();
						
						UserItem tempMap = new UserItem(targetImage, 1, targetName, profileId, fullSizeImage, 0);
						
						myFriends.add(tempMap);
					}
					else if (type == 2)
					{
						String targetImage = localInfo.getProperty("src_small") != null ? localInfo.getProperty(
								"src_small").toString()
								: null;
						String fullSizeImage = localInfo.getProperty("src_small") != null ? localInfo.getProperty(
								"src_small").toString()
								: null;
						String targetName = localInfo.getProperty("caption").toString();
						String profileId = localInfo.getProperty("aid").toString();
						UserItem tempMap = new UserItem(targetImage, 2, targetName, profileId, fullSizeImage, 0);
						myFriends.add(tempMap);
					}
					
					if (type == 3 || type == 5)
					{
						String targetImage = localInfo.getProperty("pic_square") != null ? localInfo.getProperty(
								"pic_square").toString()
								: null;
						String targetName = localInfo.getProperty("name").toString();
						String profileId = localInfo.getProperty("uid").toString();
						
						// If is_app_user is missing, unboxing null in the check below throws, and
						// the catch block handles it.
						Boolean is_app = (Boolean) localInfo.getProperty("is_app_user");
						
						int account_type = 94;
						if (is_app)
							account_type = 93;
						
						UserItem tempMap = new UserItem(targetImage, account_type, targetName, profileId, targetImage, 0);
						// App users are listed first
						if (is_app)
							myFriends.add(0, tempMap);
						else
							myFriends.add(tempMap);
					}
				}
				
				showItems(myFriends, type);
			}
			catch (Exception e)
			{
				// Any parse failure closes the session and clears its token, so the next
				// connectFacebook opens a new session; no rows are shown.
				if(FacebookHelper.isSessionOpen()==true)
				{
			        Session.getActiveSession().closeAndClearTokenInformation();
                }
				e.printStackTrace();
			}
		}
		else
		{
			// Without a response, the menu gets three fixed rows and type 7 gets an empty list;
			// other types show nothing.
			if (type == 6)
			{
				myFriends.add(new UserItem(null, 1, "Sketchbay", "", "", R.drawable.connect_dorderio));
				myFriends.add(new UserItem(null, 1, getString(R.string.contacts), "", "", R.drawable.connect_contacts));
				myFriends.add(new UserItem(null, 1, getString(R.string.invite_by_email), "", "", R.drawable.connect_email));
				
				showItems(myFriends, type);
			}
			else if(type == 7)
			{
				showItems(myFriends, type);
			}
		}
	}

    // Search app users by name; retries later while a search is still running
    private void searchFriends(final FriendsAdapter adapter)
	{
		// While a request is outstanding, retry every 500 ms; the retry reads searchQuery at that
		// moment, so only the latest text is searched.
		if (searching)
		{
			new Handler().postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					searchFriends(adapter);
				}
			}, 500);
			return;
		}
		
		// An unchanged query sends nothing.
		if (lastQuery.equals(searchQuery))
			return;
		
		lastQuery = searchQuery;
		
		// Empty text restores the following list, 1 or 2 characters clear the results, and 3 or
		// more send a request: "ab" clears, "abc" posts search=abc.
		if (searchQuery.length() == 0)
		{
			// A copy, so a later clear of adapter.items cannot empty followingList.
			adapter.items = new ArrayList<>(followingList);
			adapter.notifyDataSetChanged();
		}
		else if (searchQuery.length() < 3)
		{
			adapter.items.clear();
			adapter.notifyDataSetChanged();
		}
		else
		{
			searching = true;
			RequestBody body = new FormEncodingBuilder().add("search", searchQuery).build();
			new ApiRequest(this, "friends/search", body).execute(new JsonCallback()
			{
				
				@Override
				public void onSuccess() throws JSONException
				{
					try
					{
					// Without a "content" key, the adapter keeps its previous rows.
					if (json.has("content"))
					{
						JSONObject content = json.getJSONObject("content");
						JSONArray friends = content.getJSONArray("friends");
						ArrayList<UserItem> searchedFriends = new ArrayList<UserItem>();
						if (friends.length() > 0)
						{
							for (int i = 0; i < friends.length(); i++)
							{
								JSONObject friend = friends.getJSONObject(i);
								String pp = friend.getString("profile_picture");
								String username = friend.getString("username");
								String uid = friend.getString("user_id");
								// Default status is 92; when "status" is true, "active" equal to
								// "1" gives 91 and anything else gives 90.
								int followingStatus = 92;
								if(friend.has("status") && friend.getBoolean("status"))
								{
								    if(friend.getString("active").equals("1"))
								    {
								    	followingStatus = 91;
								    }
									else 
									{
										followingStatus = 90;
									}
								}
								
								UserItem item = new UserItem(pp, followingStatus, username, uid, pp, 0);
								searchedFriends.add(item);
							}
						}
						adapter.items = searchedFriends;
						adapter.notifyDataSetChanged();
						// An empty result changes the shared empty view's text.
						if(searchedFriends.size() == 0)
						{
					        TextView noResult = (TextView) findViewById(R.id.empty_activity_list_item);
					        noResult.setText("No results...");
						}
					}
					}
					finally
					{
						// The flag is cleared once the response has been handled, whether or not parsing succeeds.
						searching = false;
					}
				}
			});
		}
	}
	
	//Load contacts that have an email address
	public void loadContacts()
	{
		// The contacts query runs on its own HandlerThread so the main thread is not blocked.
		final HandlerThread fetchContactsThread = new HandlerThread("fetchContactsThread");
		fetchContactsThread.start();
		Handler myHandler = new Handler(fetchContactsThread.getLooper());
		myHandler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				final ArrayList<UserItem> contacts = new ArrayList<UserItem>();
				final ArrayList<String> emails = new ArrayList<String>();
				HashSet<String> addedEmails = new HashSet<String>();
				
				ContentResolver cr = ConnectActivity.this.getContentResolver();
				// Selects email rows with a non-empty address, sorted with names containing no "@"
				// first, then by name, then by address case-insensitively.
				Cursor result = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] {
						ContactsContract.Contacts._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Email.PHOTO_ID, ContactsContract.CommonDataKinds.Email.DATA,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID }, ContactsContract.CommonDataKinds.Email.DATA
						+ " NOT LIKE ''", null, "CASE WHEN "
						+ ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
						+ ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + ", " + ContactsContract.CommonDataKinds.Email.DATA
						+ " COLLATE NOCASE");
				// With no rows, moveToFirst is false and an empty list is shown.
				if (result.moveToFirst())
				{
					do
					{
						// Column indexes follow the projection: 1 display name, 3 email address, 4
						// contact id.
						String str = result.getString(1);
						String customSelection = result.getString(3);
						int id = result.getInt(4);
						// Every contact gets the same bundled avatar resource URI.
						Uri customImage = Uri.parse("android.resource://" + ConnectActivity.this.getPackageName() + "/drawable/"
								+ "newinkive_friend_avatar");
						String fullSizeImage = customImage.toString();
						// Each email address is listed only once
						if (addedEmails.add(customSelection.toLowerCase()))
						{
							contacts.add(new UserItem(fullSizeImage, 80, str, customSelection, "91919191",
									R.drawable.signup_cell_icon_name));
							emails.add(customSelection);
						}
					} while (result.moveToNext());
				}
				
				result.close();
				// The thread is stopped once the cursor is read; the result is delivered through
				// the main looper instead.
				fetchContactsThread.quit();
				
				// showItems touches views, so it is posted to the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					
					@Override
					public void run()
					{
						showItems(contacts, 4);
					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {
        // Leaves the activity only from the menu; elsewhere the back button's handler returns to
        // the menu.
        if(step == 6)
            super.onBackPressed();
        else backButton.performClick();
	}
}
