/*
 * Shows one image full screen for a project passed in by intent. onCreate reads the image URL and
 * a JSON-serialized Project from the intent extras, rewrites the URL for tablet or phone, and
 * loads it with Picasso. It then wires a close button and a save icon and label that share one
 * listener.
 */
package com.dorderio.app.activity.main;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.squareup.picasso.Picasso;

import com.dorderio.app.model.Project;
import com.dorderio.app.util.Utils;
import com.dorderio.app.utilities.Analytics;
import com.dorderio.core.base.AppUtils;
import com.dorderio.core.util.Logger;

public class ViewPhotoActivity extends ToolbarActivity {
	public String imageUrl;
	public Project project;

    @Override
    public int getLayoutResId() {
	    return R.layout.activity_view_photo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    Analytics.INSTANCE.track("View Media Opened", true, true);

        imageUrl = getIntent().getStringExtra("argViewPhotoUrl");
        project = AppUtils.gson.fromJson(getIntent().getStringExtra("argProject"), Project.class);

        // A missing project extra makes Gson return null, so the activity closes before any view
        // is looked up or the image is requested.
        if (this.project == null) {
            finish();
        } else {
	        final ImageView ivCustomImage = (ImageView) findViewById(R.id.ivImage);

	        final ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
	        final ImageView ivSaveImg = (ImageView) findViewById(R.id.ivSave);
	        final TextView tvSaveTxt = (TextView) findViewById(R.id.tvSave);

	        final String device = isTablet() ? "/tab/" : "/mobile/";
	        // The URL is rewritten only on this branch, so imageUrl keeps the raw extra when the
	        // activity finishes early.
	        imageUrl = Utils.forDevice(imageUrl, device);
	        Logger.debug("imageUrl: " + imageUrl);

	        Picasso
			        .with(this)
			        .load(imageUrl)
			        .into(ivCustomImage, new ImageLoadCallback(this, ivCustomImage));

	        ivClose.setOnClickListener(new CloseClickListener(this));

            // One listener instance serves both the save icon and its text label, so a tap on
            // either saves from the same image view.
            final PhotoSaveClickListener imageSaver = new PhotoSaveClickListener(this, ivCustomImage);
            ivSaveImg.setOnClickListener(imageSaver);
	        tvSaveTxt.setOnClickListener(imageSaver);
        }
	}
}
