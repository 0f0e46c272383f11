/*
 * Shows the pages of an AGProject, taken from the intent's "argAgProject" extra, in a swipeable
 * pager with a thumbnail list beside it. onCreate builds two URLs per page: a "/344/" thumbnail
 * for ThumbnailAdapter and, in imageUrls, a larger "/877/" or "/1754/" variant. The thumbnail
 * adapter feeds both the list and PhotoPagerAdapter. The start page is 1-based, read from the
 * intent or the saved state, and applied after a 100 ms delay. onSaveInstanceState writes the
 * current item back in the same 1-based form. Between onStart and onStop the activity is
 * registered on EventBus, so onEventMainThread can reload a page when a command event arrives.
 */
package com.solrelix.inkive.activity.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.LandingActivity;
import com.solrelix.inkive.model.AGProject;
import com.solrelix.inkive.model.AGProjectPage;
import com.solrelix.inkive.model.CommandEvent;
import com.solrelix.inkive.utilities.Analytics;
import com.solrelix.inkive.utilities.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class NativeViewerActivity extends Activity {
    ThumbnailAdapter thumbnailAdapter;
    PhotoPagerAdapter photoPagerAdapter;
    AGProject project;
    int startPage;
    private boolean closeToFeedbase;
    private String imageSizePath;
    private ViewPager viewPager;
    ListView thumbsListView;
    /**
     * Holds one URL per project page, indexed like the pager's items; prefetchNeighbors reads it
     * by the current item.
     */
    public List<String> imageUrls = new ArrayList<String>();
    static final String TAG = NativeViewerActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics analytics = Analytics.INSTANCE;
        Analytics.logEvent("Viewer Opened");
        setContentView(R.layout.native_viewer_activity);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        } // end if

        project = getIntent().getParcelableExtra("argAgProject");
        // The start page is 1-based and defaults to 1, which becomes pager item 0.
        startPage = getIntent().getIntExtra("argViewerPageToStartFrom", 1);
        closeToFeedbase = getIntent().getBooleanExtra("argCloseToFeedbase", false);

        // Saved values override the intent's start page and flag, while the project is still read
        // from the intent each time.
        if (savedInstanceState != null) {
            startPage = savedInstanceState.getInt("argViewerPageToStartFrom");
            closeToFeedbase = savedInstanceState.getBoolean("argCloseToFeedbase");
        }

        viewPager = findViewById(R.id.view_pager);
        thumbsListView = findViewById(R.id.thumbsListView);

        imageSizePath = "/877/";
        // The larger segment is used only when the tablet resource flag is true and
        // AppUtils.prefersSmallImages returns false.
        if (getResources().getBoolean(R.bool.isTablet) && !AppUtils.prefersSmallImages(this)) {
            imageSizePath = "/1754/";
        }

        // load thumbnails
        ArrayList<String> thumbUrlList = new ArrayList<>();
        // Requires the intent to carry the project. Each page adds one entry to both lists at the
        // same index.
        for (AGProjectPage page : project.pages) {
            thumbUrlList.add(AppUtils.resizeImageUrl(page.getImageUrl(), "/344/"));
            imageUrls.add(AppUtils.resizeImageUrl(page.getImageUrl(), imageSizePath));
        }
        thumbnailAdapter  = new ThumbnailAdapter(this, thumbUrlList);

        // The pager adapter takes the thumbnail adapter as its source.
        photoPagerAdapter = new PhotoPagerAdapter(this, thumbnailAdapter);

        ListView thumbsListView = findViewById(R.id.thumbsListView);
        // The thumbnail list is wired only when the layout contains it.
        if (null != thumbsListView)
        {
            thumbsListView.setAdapter(thumbnailAdapter);
            // Tapping a thumbnail moves the pager to the item at the same position.
            thumbsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    ((ViewPager) findViewById(R.id.view_pager)).setCurrentItem(position);
                }
            });
        }
        new StringBuilder("VIEWER FROM PAGE: ").append(startPage);

        // After 100 ms the pager jumps to startPage - 1, so startPage 3 selects item 2. The
        // adapter is set just after this is posted, so the jump runs once the pager has its
        // adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewPager) findViewById(R.id.view_pager)).setCurrentItem(startPage - 1);
            }
        }, 100);
        ((ViewPager) findViewById(R.id.view_pager)).setAdapter(photoPagerAdapter);
        // Runs before the delayed jump, so it reads the pager's current item at that moment, which
        // is 0 on a fresh pager.
        prefetchNeighbors();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int currentSelectedItem = ((ViewPager) findViewById(R.id.view_pager)).getCurrentItem();
        // Adds 1 to store the position in the same 1-based form that onCreate converts back.
        outState.putInt("argViewerPageToStartFrom", currentSelectedItem + 1);
        outState.putBoolean("argCloseToFeedbase", closeToFeedbase);
    }

    final void prefetchNeighbors() {
        int current = viewPager.getCurrentItem();
        int max = imageUrls.size();
        // Returns when the current item is at or past the list size, for example item 0 with an
        // empty list.
        if (current + 1 > max) {
            return;
        }

        List<String> urlsToPrefetch = new ArrayList<>();
        // Collects up to four pages ahead and then up to four behind. With current 2 of 10 pages,
        // it adds 3, 4, 5, 6, then 1, 0.
        for (int i = current + 1; i < max && i < current + 5; i++) {
            urlsToPrefetch.add(imageUrls.get(i));
        }
        for (int i = current - 1; i >= 0 && i > current - 5; i--) {
            urlsToPrefetch.add(imageUrls.get(i));
        }

        for (final String url : urlsToPrefetch) {
            new StringBuilder("calling prefetch for: ").append(imageUrls.indexOf(url));
            // fetch loads each URL into Picasso's cache without a target view, so later loads of
            // the same URL can be served from the cache.
            Picasso.with(getApplicationContext()).load(url).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    new StringBuilder("fetched: ").append(imageUrls.indexOf(url));
                }

                @Override
                public void onError() {
                    new StringBuilder("FAILED: ").append(imageUrls.indexOf(url));
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // When the viewer is the only activity in its task, it starts LandingActivity in a fresh
        // task that clears the old one.
        if (isTaskRoot()) {
            // user left app while viewing a book
            Intent back = new Intent(this, LandingActivity.class);
            back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(back);
        } //end if
        else if (closeToFeedbase) {
            // Brings the existing FragmentTabsPagerActivity forward and clears the activities
            // above it, instead of returning to the previous screen.
            Intent back = new Intent(this,
                    FragmentTabsPagerActivity.class);
            back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(back);
        } //end else
        else {
            super.onBackPressed();
        } // end else
    }

    /**
     * Called on the main thread by EventBus while the activity is registered. It reacts only to
     * "cmdOnTheFlyJpegIsNowThere", finds the page view tagged pageIndex + 1000, and loads the
     * thumbnail adapter's item for that page into it. If the page view is not attached,
     * findViewWithTag returns null and nothing loads.
     */
    public void onEventMainThread(CommandEvent e) {
        if (e.command.equals("cmdOnTheFlyJpegIsNowThere")) {
            for (int count=0; count<viewPager.getAdapter().getCount(); count++) {
                if (e.pageIndex == count) {
                    PhotoView photoView =
                            (PhotoView) viewPager.findViewWithTag(count + 1000);
                    if (photoView != null) {
                        Picasso.with(this).load(thumbnailAdapter.getItem(e.pageIndex)).into(photoView);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered only between onStart and onStop; the unregister in onStop matches
        // this call.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
