/*
 * Extends the stock tab listener that moves the ViewPager. It adds accent tinting for the selected
 * tab's icon and stores the tab's position in currentTab, which DoneClickListener and
 * onBackPressed compare against the Facebook tab index.
 */
package com.solrelix.inkive.fragments.moments;

import android.graphics.PorterDuff;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.solrelix.inkive.AppColors;

final class TabSelectedListener extends TabLayout.ViewPagerOnTabSelectedListener {
	final MomentPhotoPickerActivity activity;

	TabSelectedListener(MomentPhotoPickerActivity activity, ViewPager viewPager) {
		super(viewPager);
		this.activity = activity;
	}

	@Override
	public final void onTabSelected(TabLayout.Tab tab) {
		super.onTabSelected(tab);
		tab.getIcon().setColorFilter(AppColors.accentColor, PorterDuff.Mode.SRC_ATOP);
		// Positions match the tab index fields in the picker; selecting the fourth tab sets 3.
		activity.currentTab = tab.getPosition();
	}

	@Override
	public final void onTabUnselected(TabLayout.Tab tab) {
		super.onTabUnselected(tab);
		tab.getIcon().clearColorFilter();
	}
}
