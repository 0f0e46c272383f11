/*
 * Full-screen photo viewer. onCreate reads the photo URL and project from the intent, rewrites the
 * URL to the tablet or phone size, and loads it with Picasso. A failed load falls back to the
 * original-size image through ViewPhotoActivity$1. The close and save buttons are wired to
 * listeners that finish the activity or store the shown bitmap.
 */
package com.solrelix.inkive.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.model.AGProject;
import com.solrelix.inkive.utilities.Analytics;
import com.solrelix.inkive.utilities.AppUtils;
import com.solrelix.inkive.utilities.PreferenceStore;
import com.squareup.picasso.Picasso;

public class ViewPhotoActivity extends Activity {

    static final String TAG = ViewPhotoActivity.class.getSimpleName();

    String photoUrl;
    AGProject project;
    private PreferenceStore prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics analytics = Analytics.INSTANCE;
        Analytics.logEvent("View Photo Opened");

        setContentView(R.layout.view_photo_activity);
        getActionBar().hide();

        photoUrl = getIntent().getStringExtra("argViewPhotoUrl");
        // The project is read here because the failure callback needs its host to rebuild URLs
        // that do not pass its substring check.
        project = getIntent().getParcelableExtra("argAgProject");

        ImageView imageView = (ImageView) findViewById(R.id.ivImage);
        ImageView closeButton = (ImageView) findViewById(R.id.ivClose);
        ImageView saveButton = (ImageView) findViewById(R.id.ivSave);
        TextView saveLabel = (TextView) findViewById(R.id.tvSave);

        // The size segment depends on the isTablet resource: tablets ask for /tab/ and other
        // devices for /mobile/. photoUrl is overwritten, and the failure callback reads this
        // rewritten value.
        photoUrl = AppUtils.replaceImageSize(photoUrl,
                getResources().getBoolean(R.bool.isTablet) ? "/tab/" : "/mobile/");

        new StringBuilder("imageUrl: ").append(photoUrl);

        prefs = new PreferenceStore(getApplicationContext());
        // Sets the viewer tip flag to true every time the viewer opens.
        prefs.putBoolean("prefsKeySeenTapInViewerTip", true);

        Picasso.with(this).load(photoUrl).into(imageView, new ViewPhotoActivity$1(this, imageView));

        closeButton.setOnClickListener(new ViewPhotoActivity$2(this));

        // A single listener instance serves both the save icon and its label.
        ViewPhotoActivity$3 l = new ViewPhotoActivity$3(this, imageView);

        saveButton.setOnClickListener(l);
        saveLabel.setOnClickListener(l);

    }

}
