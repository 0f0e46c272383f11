package com.dorderio.app.activity.main;

import android.os.Bundle;

import com.solrelix.dorderio.R;
import com.dorderio.app.utilities.Analytics;
import com.dorderio.core.activity.ToolbarActivity;

/**
 * Shows the reposition-photo layout under the toolbar base and sends a "View Media Opened"
 * analytics event each time onCreate runs.
 */
public class RepositionPhotoActivity extends ToolbarActivity {

	@Override
	public int getLayoutResId() {
		return R.layout.activity_reposition_photo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Analytics.instance.track("View Media Opened", true, true);
	}
	
}
