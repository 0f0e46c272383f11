/*
 * Hosts a tabbed photo picker for the editor: a ViewPager of source pages reaches this activity
 * through PhotoPickerHost, sharing one photos list whose per-photo selected flags hold the
 * selection state. Commands go to the pages over EventBus as CommandEvent strings: clearing the
 * selection, new online search text, and Facebook back navigation. On confirm, photos for which
 * the first selection reports isAndroid() are uploaded first, and the upload results are returned.
 * Any other selection is returned as it is, with RESULT_OK.
 */
package com.solrelix.inkive.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.ApiConfig;
import com.solrelix.inkive.MainActivity;
import com.solrelix.inkive.fragments.create.PhotoPickerHost;
import com.solrelix.inkive.fragments.moments.UploadCallback;
import com.solrelix.inkive.model.AgPhoto;
import com.solrelix.inkive.model.CommandEvent;
import com.solrelix.inkive.network.UploadTask;
import com.solrelix.inkive.utilities.AppUtils;
import com.solrelix.inkive.utilities.LoadingDialog;
import com.solrelix.inkive.utilities.MessageUtils;
import com.solrelix.inkive.utilities.ToastUtils;
import com.solrelix.inkive.widget.MaterialProgressBar;
import com.facebook.Session;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class EditorPhotoPickerActivity extends AppCompatActivity implements PhotoPickerHost {
   static final String TAG = EditorPhotoPickerActivity.class.getSimpleName();

   private MaterialProgressBar progressBar;
   TextView titleView;
   ActionBar actionBar;
   private String inkiveId;
   /**
    * Read from the intent in onCreate and copied into the result only on the path that returns
    * photos without uploading.
    */
   private Boolean replaceSelected;

   /**
    * Shared with the pager pages through getPhotos/setPhotos; getSelectedPhotos and the
    * clear-selection button both walk this list.
    */
   ArrayList<AgPhoto> photos = new ArrayList<>();
   /**
    * Tab indices match pager page positions; selectedTab is compared against them.
    */
   int tabCamera = 0;
   int tabLibrary = 1;
   int tabInstagram = 2;
   int tabOnline = 3;
   int tabFacebook = 4;
   /**
    * Indexed by tab position in the onCreate loop, so each tab the pager creates needs an entry
    * here.
    */
   int[] tabIcons = {
           R.drawable.moment_sources_camera,
           R.drawable.moment_sources_dorderio,
           R.drawable.moment_sources_instagram,
           R.drawable.picker_source_online
   };

   /**
    * Updated in onTabSelected and read by onBackPressed.
    */
   int selectedTab = 0;
   String defaultTitle = "pick an image";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.editor_photo_picker_activity);

      actionBar = getSupportActionBar();

      assert (actionBar != null);
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      actionBar.setCustomView(R.layout.top_tabbar_moment);
      titleView = (TextView) actionBar.getCustomView().findViewById(R.id.tabBarTitle);
      AppUtils.setupActionBar(actionBar, defaultTitle, true);

      progressBar = (MaterialProgressBar) findViewById(R.id.progressBarSelectPhotos);
      // The application object is cast to MainActivity so its fragmentManager field points at this
      // activity's manager.
      MainActivity mainActivity = (MainActivity) getApplication();
      mainActivity.fragmentManager = getFragmentManager();

      replaceSelected = getIntent().getBooleanExtra("argEditorUploadReplaceSelected", false);
      inkiveId = getIntent().getStringExtra("argInkiveId");

      // Clears every selected flag in place, resets the title, and posts a command so pages redraw
      // their selection.
      AppUtils.setupActionBarLeft(actionBar, 0, (v) -> {
         for (AgPhoto photo : photos) {
            photo.selected = false;
         }
         titleView.setText(defaultTitle);
         EventBus.getDefault().post(new CommandEvent("cmdUnselectAllRefresh"));
      });
      // Routed through onBackPressed so the Facebook tab's go-back handling also applies to this
      // button.
      AppUtils.setupActionBarRight(actionBar, (v) -> {
         onBackPressed();
      });

      final EditText text = (EditText) findViewById(R.id.etOnlineSearch);

      ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
      viewPager.setAdapter(new PhotoPagerAdapter(this, getFragmentManager(), this));
      // A limit of 10 keeps every page alive, so pages keep their state and stay subscribed to
      // EventBus posts.
      viewPager.setOffscreenPageLimit(10);

      final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
      tabLayout.setupWithViewPager(viewPager);

      // Tab 0 is tinted with the accent colour because it is the page shown first; all other icons
      // start untinted.
      for (int i = 0; i < tabLayout.getTabCount(); i++) {
         TabLayout.Tab tab = tabLayout.getTabAt(i);
         tab.setIcon(tabIcons[i]);
         if (i == 0) {
            tab.getIcon().setColorFilter(ApiConfig.accentColor, PorterDuff.Mode.SRC_ATOP);
         } else {
            tab.getIcon().clearColorFilter();
         }
      }

      tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
         @Override
         public void onTabSelected(TabLayout.Tab tab) {
            // The superclass call switches the ViewPager to the chosen page before the tint and
            // focus changes.
            super.onTabSelected(tab);
            tab.getIcon().setColorFilter(ApiConfig.accentColor, PorterDuff.Mode.SRC_ATOP);

            selectedTab = tab.getPosition();
            if (selectedTab == tabOnline) {
               text.requestFocus();
               MessageUtils.showKeyboard(EditorPhotoPickerActivity.this, text);
            }
         }

         @Override
         public void onTabUnselected(TabLayout.Tab tab) {
            super.onTabUnselected(tab);
            tab.getIcon().clearColorFilter();

         }
      });

      // Selecting the online tab fires onTabSelected, which focuses the search field and shows the
      // keyboard.
      if (getIntent().getBooleanExtra("argStartOnOnlineSearchTab", false)) {
         tabLayout.getTabAt(tabOnline).select();
      }

      if (text != null) {
         // Any focus change jumps to the online tab; losing focus also posts the current text as a
         // new search.
         text.setOnFocusChangeListener((v, hasFocus) -> {
            tabLayout.getTabAt(tabOnline).select();

            if (!hasFocus) {
               EventBus.getDefault().post(new CommandEvent("cmdNewOnlineSearchString", text.getText().toString()));
            }
         });
         text.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
               tabLayout.getTabAt(tabOnline).select();
               EventBus.getDefault().post(new CommandEvent("cmdNewOnlineSearchString", text.getText().toString()));
            }
            // Returning false leaves the keyboard's own handling of the action in place.
            return false;
         });
      }
   }

   @Override
   public void updateTitle() {
      // For example, 2 selected photos give "2 images selected", and 1 gives "1 image selected".
      int size = getSelectedPhotos().size();
      if (size == 0) {
         titleView.setText(defaultTitle);
      } else {
         titleView.setText(size + " image" + (size > 1 ? "s" : "") + " selected");
      }
   }

   @Override
   public int getSelectionLimit() {
      // With a limit of 1, confirmSelection only needs to inspect the first selected photo.
      return 1;
   }

   @NonNull
   @Override
   public ArrayList<AgPhoto> getSelectedPhotos() {
      ArrayList<AgPhoto> selected = new ArrayList<>();
      for (AgPhoto photo : photos) {
         if (photo.selected) {
            selected.add(photo);
         }
      }
      return selected;
   }


   @Override
   public void confirmSelection() {
      // getSelectedPhotos rebuilds the list from photos on each call.
      if (getSelectedPhotos().size() <= 0) {
         ToastUtils.show(this, "Please select an image!", Toast.LENGTH_SHORT);
         return;
      }

      Intent result = new Intent();
      result.putExtra("argEditorUploadReplaceSelected", replaceSelected);

      // Whether the first selected photo reports isAndroid() decides between uploading and
      // returning the selection directly.
      if (getSelectedPhotos().get(0).isAndroid()) {
         UploadTask task = new UploadTask(this, getSelectedPhotos(), inkiveId);

         // Runs when the upload task finishes: an error shows a toast and returns RESULT_CANCELED,
         // otherwise uploadedPhotos is returned with RESULT_OK; the activity finishes in both
         // cases.
         task.callback = new UploadCallback() {
            @Override
            public void run() {
               Intent intent = new Intent();
               if (error != null) {
                  ToastUtils.show(EditorPhotoPickerActivity.this, error, Toast.LENGTH_LONG);
                  setResult(Activity.RESULT_CANCELED, intent);
               } else {
                  Log.i(TAG, "Uploading done, photos array: " + uploadedPhotos);

                  intent.putExtra("argEditorUploadedPhotos", uploadedPhotos);
                  setResult(Activity.RESULT_OK, intent);
               }

               finish();
            }
         };
         task.loadingDialog = LoadingDialog.create(this, "Uploading");
         task.loadingDialog.show();
         // The loading dialog is shown first, and the upload starts 500 ms later.
         new Handler().postDelayed(task::start, 500);

      } else {
         // Photos that are not uploaded are returned as the selected objects themselves, with no
         // upload step.
         result.putExtra("argEditorUploadedPhotos", getSelectedPhotos());
         setResult(Activity.RESULT_OK, result);
         finish();
      }

   }


   @Override
   public ArrayList<AgPhoto> getPhotos() {
      // Rebuilds an empty list if setPhotos was given null, so callers always get a list.
      if (photos == null) {
         photos = new ArrayList<>();
      }
      return photos;
   }

   @Override
   public void setPhotos(ArrayList<AgPhoto> photos) {
      this.photos = photos;
   }

   /**
    * Passes every result to the active Facebook session.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // give the Facebook SDK a chance to handle the result
      Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

   }

   @Override
   public void onBackPressed() {
      // On the Facebook tab, back posts a command for that page to go back instead of leaving the
      // activity.
      if (selectedTab == tabFacebook) {
         EventBus.getDefault().post(new CommandEvent("cmdFacebookPickerGoBack"));
      } else {
         super.onBackPressed();
      }
      
   }
}
