/*
 * Hosts the photo picker for a Moment. The pager adapter receives this activity as its
 * PhotoPickerHost, and a photo counts as selected purely by the selected flag of its entry in
 * photos. currentTab, kept current by TabSelectedListener, decides whether Next and Back act on
 * the Facebook picker through bus events or act on the activity itself. finishPicking publishes
 * this activity through SharedState instead of passing photos in an intent.
 */
package com.solrelix.inkive.fragments.moments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.AppColors;
import com.solrelix.inkive.MainActivity;
import com.solrelix.inkive.fragments.create.PhotoPickerHost;
import com.solrelix.inkive.model.AgPhoto;
import com.solrelix.inkive.model.BusEvent;
import com.solrelix.inkive.singleton.SharedState;
import com.solrelix.inkive.utilities.Analytics;
import com.solrelix.inkive.utilities.ToastUtils;
import com.solrelix.inkive.utilities.Utils;
import com.solrelix.inkive.widget.MaterialProgressBar;
import com.facebook.Session;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MomentPhotoPickerActivity extends AppCompatActivity implements PhotoPickerHost {
    private static final String TAG = MomentPhotoPickerActivity.class.getSimpleName();
    ActionBar actionBar;
    TextView titleView;
    /**
     * The shared list of candidate photos; setPhotos can replace it outright, and getPhotos
     * recreates it if it was set to null.
     */
    ArrayList<AgPhoto> photos = new ArrayList<>();
    private MaterialProgressBar progressBar;

    /**
     * Tab positions in pager order; tabIcons uses the same positions, and the loop in onCreate
     * indexes it by tab, so the adapter must not produce more tabs than it has entries.
     */
    int tabCameraIndex = 0;
    int tabConnectIndex = 1;
    int tabInstagramIndex = 2;
    int tabFacebookIndex = 3;
    int[] tabIcons = { R.drawable.moment_sources_camera, R.drawable.connect_dorderio, R.drawable.moment_sources_instagram, R.drawable.moment_sources_facebook };
    /**
     * Starts on the camera tab; only TabSelectedListener changes it afterwards.
     */
    int currentTab = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_photo_picker_activity);

        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.top_tabbar_moment);
        titleView = (TextView) actionBar.getCustomView().findViewById(R.id.tabBarTitle);
        Utils.setSupportActionBarTitle(actionBar, "select", true);
        progressBar = (MaterialProgressBar) findViewById(R.id.progressBarSelectPhotos);

        // Share this activity's FragmentManager with the application
        ((MainActivity) getApplication()).fragmentManager = getFragmentManager();

        // The action bar button clears the whole selection; the back arrow goes through
        // onBackPressed so the Facebook tab can intercept it.
        Utils.setSupportActionBarButton(actionBar, 0, new ClearSelectionClickListener(this));
        Utils.setSupportActionBarBackListener(actionBar, new BackClickListener(this));
        Button mNext = (Button) findViewById(R.id.btnNext);
        mNext.setOnClickListener(new DoneClickListener(this));
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new MomentPickerPagerAdapter(this, getFragmentManager(), this));
        // A limit of 10 retains every page within ten positions of the current one, which covers
        // all four tab positions defined here, so pages keep their state when tabs switch.
        pager.setOffscreenPageLimit(10);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab currentTab = tabLayout.getTabAt(i);
            currentTab.setIcon(tabIcons[i]);
            // Tab 0 starts tinted because currentTab starts at 0; later tinting is done by
            // TabSelectedListener.
            if (i == 0) {
                currentTab.getIcon().setColorFilter(AppColors.accentColor, PorterDuff.Mode.SRC_ATOP);
            }
            else {
                currentTab.getIcon().clearColorFilter();
            }
        }
        // This listener both moves the pager and records currentTab, which Next and Back depend
        // on.
        tabLayout.setOnTabSelectedListener(new TabSelectedListener(this, pager));
    }

    /**
     * Opens the preview with the selected photos, or asks the user to select at least one.
     */
    final void finishPicking() {
        if (getSelectedPhotos().size() <= 0) {// Check that at least one photo is selected
            ToastUtils.showToast(this, "Please select at least one photo!", Toast.LENGTH_SHORT);
        }
        else {
            Analytics.instance.logEvent("Photos picked");
            Intent intent = new Intent(this, MomentPreviewActivity.class);
            // The intent carries no photos; the preview gets this host through SharedState
            // instead.
            SharedState.getInstance().photoPickerHost = this;
            startActivity(intent);
        }
    }

    public void onEventMainThread(BusEvent event) {
        // On phones, reset the requested orientation when the action bar is updated
        if (event.name.equals("cmdUpdateCreateFragmentActionBar") && !getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(Utils.getCurrentOrientation());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void updateTitle() {
        // Example: 1 gives "1 image selected", 3 gives "3 images selected", and 0 gives the same
        // "select" text that clearing the selection sets.
        int selectionCount = getSelectedPhotos().size();
        String title;
        if( selectionCount == 0 ) {
            title = "select";
        }
        else {
            title = selectionCount + " image" + (selectionCount > 1 ? "s" : "") + " selected" ;
        }
        titleView.setText(title);
    }

    @Override
    public final int getMaxSelection() {
        // A fixed cap of seven selections; enforcing it is left to callers of this host method.
        return 7;
    }

    @Override
    @NonNull
    public final ArrayList<AgPhoto> getSelectedPhotos() {
        // A new list is built on each call, so callers may change it without touching photos; the
        // cost grows linearly with the list.
        ArrayList<AgPhoto> result = new ArrayList<>();
        for( AgPhoto photo : photos ) {
            if (photo.selected) {
                result.add(photo);
            }
        }
        return result;
    }

    @Override
    public final void onDone() {
        // Same path as the Next button on any tab other than Facebook.
        finishPicking();
    }

    @Override
    public final ArrayList<AgPhoto> getPhotos() {
        if(photos == null)
            photos = new ArrayList<>();

        return  photos;
    }

    @Override
    public final void setPhotos(ArrayList<AgPhoto> photos) {
        this.photos = photos;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the active Facebook session.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On the Facebook tab, back steps within that picker through a bus event and does not
        // leave the activity; on other tabs it behaves as usual.
        if( currentTab == tabFacebookIndex ) {
            EventBus.getDefault().post(new BusEvent("cmdFacebookPickerGoBack"));
        }
        else {
            super.onBackPressed();
        }
    }
}
