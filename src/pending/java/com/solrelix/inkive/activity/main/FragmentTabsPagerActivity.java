package com.solrelix.inkive.activity.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.MainActivity;
import com.solrelix.inkive.fragments.DesignsFragment;
import com.solrelix.inkive.fragments.ExploreFragment;
import com.solrelix.inkive.fragments.ExploreTabFragment;
import com.solrelix.inkive.fragments.MyDesignsFragment;
import com.solrelix.inkive.fragments.create.NewDesignFragment;
import com.solrelix.inkive.fragments.create.UploadFragment;
import com.solrelix.inkive.fragments.drawer.FilterAdapter;
import com.solrelix.inkive.fragments.drawer.FilterItem;
import com.solrelix.inkive.utilities.AppUtils;
import com.solrelix.inkive.utilities.PreferenceStore;
import com.facebook.Session;

import java.util.ArrayList;

/**
 * This activity has 3 tabs squeezed into the bottom of the device screen and contains the main fragments of the app,
 * splitting the content into three sections. This activity also contains the side navigation drawer, allowing the user
 * to filter or sort the list sections.
 */
public class FragmentTabsPagerActivity extends AbstractDetachableActivity {

    private static final String logTag2 = FragmentTabsPagerActivity.class.getSimpleName();
    private TabsAdapter tabsAdapter;
    
    private ViewPager viewPager;
    
    public TabHost tabHost;

    /**
     * Width of a single tab.
     */
    private int tabWidth;

    /**
     * Provides top bar for entire app.
     */
    ActionBar actionBar;

    /**
     * This is used to open, navigate, go back and cancel drawer actions.
     */
    public DrawerLayout drawerLayout;

    /**
     * Shared preferences reading and writing.
     */
    PreferenceStore prefs;

    /**
     * Shows all of the items that will be contained in the drawer.
     */
    ListView drawerList;

    /**
     * Private array to hold drawer titles. Taken from resources.
     */
    private String[] drawerItemTitles;

    /**
     * Private array to hold drawer icons. Taken from resources.
     */
    private TypedArray drawerItemIcons;

    boolean drawerReady;

    /**
     * Global instance of this application.
     */
    MainActivity mainActivity2;

    /**
     * Executes when activity is first created.
     *
     * @param savedInstanceState
     *          Used to hold variables that are saved between Activity destruction and Activity restart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // overlay the action bar on top of the content
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // The window feature is requested before super.onCreate and setContentView, because
        // AppCompat rejects feature requests once content is installed.
        super.onCreate (savedInstanceState);

        this.prefs = new PreferenceStore(getApplicationContext ());
        this.mainActivity2 = (MainActivity) getApplication ();
        // Registers this activity on the application so other code can reach it through the
        // application object.
        this.mainActivity2.tabsPagerActivity = this;
        
        setContentView (R.layout.fragment_tabs_pager);

        //initialize drawer title and icons arrays using string and array elements from XML
        drawerItemTitles = getResources().getStringArray(R.array.nav_drawer_items);
        // populateDrawer reads indices 0 to 2 of this array, and of the titles for the 0 case, so
        // each needs at least three entries.
        drawerItemIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
    	this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerList = (ListView) findViewById(R.id.list_slidermenu);
        // This needs drawerList and both resource arrays assigned first.
        populateDrawer();
    	drawerList.setOnItemClickListener(new DrawerItemListener(this));
        // Posted so it runs after onCreate returns. Position 1 is the first real item, because
        // position 0 is the "filter by" or "sort by" header row.
        drawerList.post(new Runnable() {
            @Override
            public void run() {
                //select the first item that is highlighted in the drawer by default
                selectDrawerItem(1);
            }
        });
    	final DisplayMetrics metrics = new DisplayMetrics();
    	((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // 5 for the screen width
    	tabWidth = metrics.widthPixels / 5;

        this.actionBar = AppUtils.setupActionBar(this);

    	this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.tabsAdapter = new TabsAdapter( this, this, tabHost, viewPager );

    	// The argTabId values and the tab tags "0", "1" and "2" follow the order the tabs are
    	// added: my designs, new design, explore.
    	Bundle args0 = new Bundle();
        args0.putInt("argTabId", 0);
    	Bundle args1 = new Bundle();
        args1.putInt("argTabId", 2);
    	Bundle newargs = new Bundle();
    	newargs.putInt("argTabId", 1);

        Drawable myDesignsIcon = getResources().getDrawable(R.drawable.tab_my_designs);
        getResources().getDrawable(R.drawable.tab_my_designs);
        tabsAdapter.addTab(tabHost.newTabSpec("0").setIndicator(createTabView (R.string.my_designs, myDesignsIcon)),
                MyDesignsFragment.class, args0);
        Drawable newDesignIcon = getResources().getDrawable(R.drawable.tab_new_design);
        getResources().getDrawable(R.drawable.tab_new_design);
        tabsAdapter.addTab(tabHost.newTabSpec("1").setIndicator(createTabView (R.string.new_design, newDesignIcon)),
                NewDesignFragment.class, newargs);
        Drawable exploreIcon = getResources().getDrawable(R.drawable.tab_explore);
        getResources().getDrawable(R.drawable.tab_explore);
        tabsAdapter.addTab(tabHost.newTabSpec("2").setIndicator(createTabView(R.string.explore, exploreIcon)),
                ExploreTabFragment.class, args1);

        // Restores the tag saved in onSaveInstanceState.
        if (null != savedInstanceState) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        
        // A non-zero start tab from the intent overrides the restored tab. The default 0 leaves
        // the current tab as it is.
        final int tab = getIntent().getIntExtra("argStartWithTab", 0);
        if (tab != 0) {
	        tabHost.setCurrentTab(tab);

	        // open the upload fragment shortly after switching tabs
            new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
		        	// The delay lets the tab switch happen first. The back stack name is the one
		        	// onBackPressed checks to show the cancel box instead of popping.
		        	if (getIntent().getBooleanExtra("argShowUploadFragment", false)) {
		        		UploadFragment uploadFragment = new UploadFragment();
		        	    FragmentTransaction uploadFragmentFT = mainActivity2.fragmentManager.beginTransaction();
		    	        uploadFragmentFT.replace(R.id.createPlaceholderRelLayout, uploadFragment);
		    	        uploadFragmentFT.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		    	        uploadFragmentFT.addToBackStack("tagUploadFragment");
		    	        uploadFragmentFT.commit();
		        	}
				}
			}, 200);
        }

        // show intro activity first time that the app runs
        boolean v = this.prefs.getBoolean("prefsKeySeenIntroTutorial", false);
        // The flag is stored right after starting the tutorial, so it is shown only once even if
        // left early.
        if (v == false) {
            startActivity(new Intent(this, IntroTutorialActivity.class));
            this.prefs.putBoolean("prefsKeySeenIntroTutorial", true);
        }
    }

    /**
    * Saves the currently selected tab.
    *
    * @param outState
    *          Bundle the state is saved to.
    *
    */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved as the tag so onCreate can restore it with setCurrentTabByTag.
        outState.putString("tab", tabHost.getCurrentTabTag ());

        super.onSaveInstanceState(outState);
    }

    /**
     * This method is for selecting the item that has been clicked in the drawer.
     *
     * @param position
     *          The position of the drawer item in the list of all drawer items.
     *
     */
    public final void selectDrawerItem (int position) {
        Fragment fragment = null;
        // Only 0 and 2 build a fragment. Any other value does nothing, leaving the drawer open and
        // the selection unchanged.
        switch (mainActivity2.pollCount) {
        case 0:
        	//default to MyDesigns fragment
        	fragment = new DesignsFragment ();
        	// Position 0 (the header) or an unknown position still replaces the fragment, just
        	// without setting filter.
        	switch (position) {
	        	case 1:
	        		((DesignsFragment) fragment).filter = "admins";
	        		break;
	        	case 2:
	        		((DesignsFragment) fragment).filter = "inked";
	        		break;
	        	case 3:
	        		((DesignsFragment) fragment).filter = "tagged";
	        		break;
	        	case 4:
	        		((DesignsFragment) fragment).filter = "saved";
	        		break;
        	}
        	break;
        case 2:
        	fragment = new ExploreFragment();
        	switch (position) {
				case 1:
					((ExploreFragment) fragment).loadMoreUrl = "explore/loadmore/modified/";
					break;
				case 2:
					((ExploreFragment) fragment).loadMoreUrl = "explore/loadmore/likes/";
					break;
				case 3:
					((ExploreFragment) fragment).loadMoreUrl = "explore/loadmore/pageviews/";
					break;
        	}
        	break;
        }
        
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager ();

            // The container is picked by the same value that chose the fragment type.
            if (mainActivity2.pollCount == 0)
            	fragmentManager.beginTransaction ().replace (R.id.placeholderFragmentForMykive, fragment).commitAllowingStateLoss ();
            else if (mainActivity2.pollCount == 2)
            	fragmentManager.beginTransaction ().replace (R.id.placeholderFragmentForExplore, fragment).commitAllowingStateLoss ();
            
            drawerList.setItemChecked (position, true);
            drawerList.setSelection (position);
            drawerLayout.closeDrawer (drawerList);
        }
	}

    /**
     * Creates the custom view for the tabs.
     *
     */
    private View createTabView (@StringRes int tabNameId, Drawable icon) {
		final String tabName = getString(tabNameId);
    	final View tabview = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        final TextView tabsText = (TextView) tabview.findViewById(R.id.tabsText);
        final ImageView tabsIcon = (ImageView) tabview.findViewById(R.id.tabsIcon);
		tabsIcon.setImageDrawable(icon);
        // a tab without a label shows only its icon at full tab width
        if (tabName.equalsIgnoreCase("")) {
        	tabsText.setVisibility(View.GONE);
        	tabsIcon.setLayoutParams (new LinearLayout.LayoutParams (tabWidth, tabWidth));	
        } else {
            tabsText.setVisibility(View.VISIBLE);
            tabsText.setText(tabName);
        }

        return tabview;
    }

    /**
     * This method determines "how" the user should filter and search the list.
     */
    public final void populateDrawer () {
    	// preparing the list of drawer items
    	ArrayList<FilterItem> navDrawerItems = new ArrayList<>();
    	
    	// The header row at index 0 keeps item positions 1 to 3 aligned with the cases in
    	// selectDrawerItem. Any other value leaves the drawer empty.
    	switch (mainActivity2.pollCount) {
    	case 0:
    		navDrawerItems.add(new FilterItem(getString(R.string.filter_by), 0));
            navDrawerItems.add(new FilterItem(drawerItemTitles[0], drawerItemIcons.getResourceId(0, -1)));
            navDrawerItems.add(new FilterItem(drawerItemTitles[1], drawerItemIcons.getResourceId(1, -1)));
            navDrawerItems.add(new FilterItem(drawerItemTitles[2], drawerItemIcons.getResourceId(2, -1)));
    		break;
    	case 2:
    		navDrawerItems.add(new FilterItem(getString(R.string.sort_by), 0));
    		navDrawerItems.add(new FilterItem(getString(R.string.newest), drawerItemIcons.getResourceId(0, -1)));
    		navDrawerItems.add(new FilterItem(getString(R.string.most_liked), drawerItemIcons.getResourceId(1, -1)));
    		navDrawerItems.add(new FilterItem(getString(R.string.most_viewed), drawerItemIcons.getResourceId(2, -1)));
    		break;
    	}
    	
    	// setting the nav drawer list adapter
        FilterAdapter adapter = new FilterAdapter(getApplicationContext(), navDrawerItems);
    	drawerList.setAdapter(adapter);
	}

    /**
     * Resumes an activity which was interrupted, like a dialogue box appeared, user checks another app, etc.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The requested orientation is reapplied on every resume for the tab currently shown.
        updateOrientation(tabHost.getCurrentTab());
    }

    /**
     * Update the orientation of the device for the app based on the tab. Only applied on non-tablet devices.
     */
    final void updateOrientation (int currentTabId) {
        // Tablets always leave orientation to the system, whatever the tab.
        if (!getResources().getBoolean (R.bool.isTablet)) {
            if (currentTabId == 0 || currentTabId == 2) {
                setRequestedOrientation(AppUtils.getPhoneOrientation());
            } else if (currentTabId == 1) {
                if (getFragmentManager ().getBackStackEntryCount () <= 0) {
                    setRequestedOrientation(AppUtils.getPhoneOrientation());
                } else {
                    setRequestedOrientation(AppUtils.getPhoneOrientation());
                }
            } else {
                // leave the orientation to the system
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            // leave the orientation to the system
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Releases the drawer icons array when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (drawerItemIcons != null) {
            drawerItemIcons.recycle();
        }
        super.onDestroy();
    }

    /**
     * Passes activity results on to the active Facebook session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the Facebook login flow reach the active session through this call.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
}
