/*
 * Hosts the cancel-premium screen in a container activity, passes the launching intent's
 * argFromInApp flag on to that screen, and forwards one request code's activity results to it.
 */
package com.dorderio.app.activity;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorderio.app.Screen;
import com.dorderio.core.activity.ContainerActivity;
import com.dorderio.core.fragment.ScreenFragment;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class CancelPremiumActivity extends ContainerActivity {
    private HashMap viewCache;

    @Override
    protected final ToolbarMode getToolbarMode() {
        return ContainerActivity.ToolbarMode.NO_TOOLBAR;
    }

    protected final boolean shouldShowToolbar() {
        return true;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding another here would stack a duplicate screen.
        if (savedInstanceState == null) {
            Fragment fragment = (Fragment)Screen.CANCEL_PREMIUM.create();
            // A missing extra is sent on as false.
            fragment.setArguments(BundleKt.bundleOf(new Pair[]{TuplesKt.to("argFromInApp", Boolean.valueOf(getIntent().getBooleanExtra("argFromInApp", false)))}));
            showFragment((ScreenFragment) fragment, false);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code stop here and never reach the current fragment.
        if (requestCode == 4123) {
            ScreenFragment containerFragment = this.getCurrentFragment();
            if (containerFragment != null) {
                containerFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // Looks views up once and caches them by id
    public final View getViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A null lookup is stored as well, but get also returns null for it, so that id is
        // searched again on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
