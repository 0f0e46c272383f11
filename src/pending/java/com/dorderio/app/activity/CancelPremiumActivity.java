package com.dorderio.app.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorderio.app.Screen;
import com.dorderio.core.activity.ContainerActivity;
import com.dorderio.core.fragment.ContainerFragment;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.h;

/**
 * Hosts the premium-cancellation screen in a container and forwards result code 4123 to it.
 */
public final class CancelPremiumActivity extends ContainerActivity {
    private HashMap viewCache;

    @Override
    protected final ToolbarMode getToolbarMode() {
        return ContainerActivity.ToolbarMode.NO_TOOLBAR;
    }

    @Override
    protected final boolean shouldShowToolbar() {
        return true;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the restored fragment is kept, so adding
        // another would duplicate it.
        if (savedInstanceState == null) {
            Fragment fragment = (Fragment)Screen.CANCEL_PREMIUM.create();
            // A missing extra is passed on as false.
            fragment.setArguments(h.a(new Pair[]{TuplesKt.to("argFromInApp", Boolean.valueOf(getIntent().getBooleanExtra("argFromInApp", false)))}));
            showFragment(this, (ContainerFragment)fragment, null, false, 6);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are not forwarded to the fragment.
        if (requestCode == 4123) {
            ContainerFragment containerFragment = this.getCurrentFragment();
            if (containerFragment != null) {
                containerFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // Looks views up once and caches them by id
    @Override
    public final View getViewById(int id) {
        // Views stay cached for this activity's lifetime; a null lookup is retried on the next
        // call.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
