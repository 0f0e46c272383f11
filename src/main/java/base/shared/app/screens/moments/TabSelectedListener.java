/*
 * Extends the stock tab listener that pages the ViewPager. It also tints the selected tab's icon
 * and records that tab's position on the picker.
 */
package base.shared.app.screens.moments;

import android.graphics.PorterDuff;

import androidx.viewpager.widget.ViewPager;

import com.dorderio.app.fragments.moments.MomentPhotoPickerActivity;
import com.dorderio.core.base.AppUtils;
import com.google.android.material.tabs.TabLayout;
import com.solrelix.dorderio.R;

/** Pages to the tapped tab, tints its icon and keeps it as the picker's current tab. */
public final class TabSelectedListener extends TabLayout.ViewPagerOnTabSelectedListener {
    private final MomentPhotoPickerActivity activity;

    public TabSelectedListener(MomentPhotoPickerActivity activity, ViewPager viewPager) {
        super(viewPager);
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The superclass call moves the pager to the tab's page.
        super.onTabSelected(tab);
        // SRC_ATOP paints the tertiary colour only where the icon draws. Tabs without an icon skip
        // the tint.
        if (tab.getIcon() != null) tab.getIcon().setColorFilter(AppUtils.getColor(activity, R.color.tertiary), PorterDuff.Mode.SRC_ATOP);
        MomentPhotoPickerActivity.setCurrentTab(activity, tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        super.onTabUnselected(tab);
        // Clears the tint, so only the selected tab stays coloured.
        if (tab.getIcon() != null) tab.getIcon().clearColorFilter();
    }
}
