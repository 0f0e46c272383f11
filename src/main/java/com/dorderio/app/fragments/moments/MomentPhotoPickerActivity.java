/*
 * Hosts four photo-picker pages in a ViewPager with icon-only tabs and collects what the user taps
 * into media. Taps arrive as CommandEvent posts on EventBus, registered from onStart to onStop;
 * each tap toggles an entry's selected flag or adds a new selected entry, copying device content
 * URIs into the cache directory. updateTitle shows the selected count, and openPreview needs at
 * least one selected photo before it stores this activity in MomentSession and opens the preview
 * screen. On the Facebook tab, Back and Next send bus events instead of acting locally.
 */
package com.dorderio.app.fragments.moments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.widget.Button;

import com.solrelix.dorderio.R;
import com.dorderio.app.Screen;
import com.dorderio.app.model.CommandEvent;
import com.dorderio.app.model.Media;
import com.dorderio.app.model.Photo;
import com.dorderio.core.activity.ToolbarActivity;

import base.shared.app.screens.picker.PhotoPickerHost;
import base.shared.app.screens.moments.NextClickListener;
import base.shared.app.screens.moments.TabSelectedListener;
import com.dorderio.app.model.BusEvent;
import com.dorderio.app.session.MomentSession;
import com.dorderio.core.base.AppUtils;
import com.dorderio.core.util.Logger;
import com.dorderio.app.utilities.Analytics;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MomentPhotoPickerActivity extends ToolbarActivity implements PhotoPickerHost {

    /**
     * Every photo tapped on this screen stays here; unpicking only clears its selected flag.
     */
    public ArrayList<Photo> media = new ArrayList<>();
    /**
     * Page positions; getItem maps them to screens, and they also index tabIcons.
     */
    public int galleryTab = 0, platformTab = 1, instagramTab = 2, facebookTab = 3;
    public int[] tabIcons = {
            R.drawable.ic_photo_camera_24dp,
            R.drawable.app_logo,
            R.drawable.source_instagram,
            R.drawable.source_facebook
    };
    /**
     * Changed through setCurrentTab; Back and Next branch on it.
     */
    public int currentTab = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_moment_photo_picker;
    }

    public void onEventMainThread(BusEvent busEvent) {
        if(busEvent.getName().equals("cmdUpdateCreateFragmentActionBar")) {
            Logger.debug("onevent main thread CREATE FRAG");

            if(!isFragmentOpen()) {
                // Called only when isFragmentOpen returns false.
                setRequestedOrientation(12);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        Button btnNext = (Button)findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new NextClickListener(this));

        ViewPager vp = (ViewPager)findViewById(R.id.vp);
        vp.setAdapter(new PickerPagerAdapter(getSupportFragmentManager()));
        // A limit above the four pages keeps every page alive, so each picker keeps its state
        // across tab switches.
        vp.setOffscreenPageLimit(10);

        TabLayout tl = (TabLayout)findViewById(R.id.tl);
        tl.setupWithViewPager(vp);

        // getCount returns tabIcons.length, so every tab index has an icon.
        for(int i = 0; i < tl.getTabCount(); i++) {
            TabLayout.Tab tab = tl.getTabAt(i);
            tab.setIcon(tabIcons[i]);

            // Only the first tab is tinted at start, matching the pager's initial page.
            if(i == 0) {
                tab.getIcon().setColorFilter(AppUtils.getColor(this, R.color.tertiary), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                tab.getIcon().clearColorFilter();
            }
        }

        tl.addOnTabSelectedListener(new TabSelectedListener(this, vp));
    }

    @Override
    public ArrayList<Photo> getMedia() {
        // Guards against the field having been set to null elsewhere.
        if(media == null) {
            media = new ArrayList<>();
        }
        return media;
    }

    @Override
    public void updateTitle() {
        int selected = getSelectedMedia().size();

        // E.g. 0 gives "select", 1 gives "1 image selected", 3 gives "3 images selected".
        if(selected == 0) {
            setTitle("select");
        }
        else {
            setTitle(selected + " image" +
                    (selected > 1 ? "s" : "") + " selected");
        }
    }

    @Override
    public void onNext() {
        openPreview();
    }

    public int getToolbarType() {
        return 7;
    }

    @Override
    public boolean handleBackPress() {
        // Order matters: the base class gets first say, then fragments on the back stack are left
        // to the default pop.
        if(super.handleBackPress()) {
            return true;
        }

        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return false;
        }

        // On the Facebook tab, Back is consumed and sent on the bus instead of closing the screen.
        if(currentTab == facebookTab) {
            (new BusEvent("cmdFacebookPickerGoBack")).send(0L);
            return true;
        }

        return false;
    }

    @NonNull
    @Override
    public ArrayList<Photo> getSelectedMedia() {
        // A new list on each call; it reads the field directly, not through getMedia.
        ArrayList<Photo> selected = new ArrayList<>();

        for(Photo photo : media) {
            if(photo.selected) {
                selected.add(photo);
            }
        }

        return selected;
    }

    public final void openPreview() {
        ArrayList<Photo> selectedMedia = getSelectedMedia();

        if (selectedMedia.size() < 1) {
            Logger.toast(this, "Please select at least one photo!");
            return;
        }

        Analytics.instance.track("Photos picked", true, true);

        Intent intent = new Intent(this, MomentPreviewActivity.class);
        // The preview screen reads the picked media from this shared holder
        MomentSession.Holder.instance.pickerHost = this;
        startActivity(intent);
    }

    public class PickerPagerAdapter extends FragmentPagerAdapter {
        public PickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if(i == galleryTab) {
                return Screen.DEVICE_PHOTO_PICKER.create();
            }
            if(i == platformTab) {
                return Screen.PLATFORM_PHOTO_PICKER.create();
            }
            if(i == instagramTab) {
                return Screen.INSTAGRAM_PHOTO_PICKER.create();
            }
            if(i == facebookTab) {
                return Screen.FACEBOOK_PHOTO_PICKER.create();
            }

            // Any position outside the four tabs gets the blank screen.
            return Screen.BLANK.create();
        }

        @Override
        public int getCount() {
            return tabIcons.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    public static void onNextClicked(MomentPhotoPickerActivity momentPhotoPickerActivity) {
        // Next mirrors Back: on the Facebook tab it is forwarded on the bus, elsewhere it opens
        // the preview.
        if(momentPhotoPickerActivity.currentTab == momentPhotoPickerActivity.facebookTab) {
            (new BusEvent("cmdFacebookPickerGoForward")).send(0L);
        }
        else {
            momentPhotoPickerActivity.openPreview();
        }
    }

    public static int setCurrentTab(MomentPhotoPickerActivity momentPhotoPickerActivity, int tab) {
        momentPhotoPickerActivity.currentTab = tab;
        return tab;
    }

    public static int[] getTabIcons(MomentPhotoPickerActivity momentPhotoPickerActivity) {
        return momentPhotoPickerActivity.tabIcons;
    }

    public static int getGalleryTab(MomentPhotoPickerActivity momentPhotoPickerActivity) {
        return momentPhotoPickerActivity.galleryTab;
    }

    public static int getPlatformTab(MomentPhotoPickerActivity momentPhotoPickerActivity) {
        return momentPhotoPickerActivity.platformTab;
    }

    public static int getInstagramTab(MomentPhotoPickerActivity momentPhotoPickerActivity) {
        return momentPhotoPickerActivity.instagramTab;
    }

    public static int getFacebookTab(MomentPhotoPickerActivity momentPhotoPickerActivity) {
        return momentPhotoPickerActivity.facebookTab;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a second onStart from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before the base stop, so no events arrive while stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A photo tapped in one of the pickers' pages ("cmdMediaSelected") is picked, or unpicked when
     * it was picked already. A photo of the device is read into the app's files, where the preview
     * and the upload read it.
     */
    public void onEventMainThread(CommandEvent event) {
        Media picked = event.getMedia();
        if (!"cmdMediaSelected".equals(event.command) || picked == null || picked.getUrl() == null) return;

        // Matching on fileUrl, which keeps the picked URL even after url is replaced by a cache
        // path, lets a second tap on the same photo toggle it instead of adding a duplicate.
        for (Photo photo : getMedia()) {
            if (picked.getUrl().equals(photo.fileUrl)) {
                photo.selected = !photo.selected;
                updateTitle();
                return;
            }
        }

        Photo photo = new Photo(picked.getType() == Media.TYPE_LOCAL ? Photo.TYPE_LOCAL : Photo.TYPE_INKIVE);
        photo.url = picked.getUrl();
        photo.fileUrl = picked.getUrl();
        photo.thumbUrl = picked.getThumbUrl();
        photo.size = picked.getSize();
        photo.orientation = picked.getOrientation();
        photo.platformPhotoId = picked.getPlatformPhotoId();
        photo.platformPhotoSizes = picked.getPlatformPhotoSizes();
        // Only local content URIs are copied; any other URL is used as given.
        if (photo.type == Photo.TYPE_LOCAL && photo.url.startsWith("content:")) {
            // The name comes from the URL's hash, so picking the same URI again overwrites the
            // same cache file.
            File copy = new File(getCacheDir(), "moment_" + Math.abs(photo.url.hashCode()) + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(photo.url));
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream; both streams close
                // when the try ends.
                for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
            } catch (IOException | RuntimeException e) {
                Logger.error(e);
                Logger.toast(this, "Could not read this photo");
                // On a failed copy the method returns before adding, so the photo is not picked
                // and the title stays unchanged.
                return;
            }
            photo.url = copy.getPath();
        }
        // New entries start selected, so the first tap picks the photo.
        photo.selected = true;
        media.add(photo);
        updateTitle();
    }
}
