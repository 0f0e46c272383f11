package com.dorderio.app.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.activity.main.MainActivity;
import com.dorderio.core.activity.ContainerActivity;
import com.dorderio.core.fragment.DialogScreenFragment;

import com.dorderio.app.model.CommandEvent;
import com.dorderio.core.base.AppUtils;
import com.dorderio.core.util.FragmentArgumentsKt;

import intents.ActivityLauncher;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Hosts a dialog screen with no toolbar and closes as soon as that dialog is dismissed or a
 * "cmdNotifySharedLove" command event arrives. In either case, before finishing, it launches
 * MainActivity when the activity count is 1, so closing does not leave the app with no screen.
 * Event registration in onCreate is paired with unregistration in onDestroy.
 */
public final class BonusImagesActivity extends ContainerActivity implements DialogScreenFragment.OnDismissListener {
    @Override
    protected ToolbarMode getToolbarMode() {
        return ToolbarMode.NO_TOOLBAR;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is created only on a fresh start, so a recreated activity does not show a
        // second copy.
        if (savedInstanceState == null) {
            final DialogScreenFragment f = DialogScreen.SHARE_YOUR_LOVE.create();

            FragmentArgumentsKt.putArgsIn(f, new Pair("argReason", "Search images"));
            FragmentArgumentsKt.setCallerId(f, hashCode());
            showDialog(f, true);
        }
        com.dorderio.app.utilities.EventRegistrationKt.registerForEvents(this);
    }

    @Override
    public void onDismiss(@NotNull DialogScreenFragment fragment) {
        // A count of 1 is read as this activity being the only one open.
        if (AppUtils.activityCount == 1) {
            ActivityLauncher.startActivity(this, MainActivity.class);
        }

        finish();
    }

    @SuppressWarnings("unused")
    public final void onEventMainThread(@NotNull CommandEvent event) {
        if (Intrinsics.areEqual(event.command, "cmdNotifySharedLove")) {
            if (AppUtils.activityCount == 1) {
                ActivityLauncher.startActivity(this, MainActivity.class);
            }

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        com.dorderio.app.utilities.EventRegistrationKt.unregisterFromEvents(this);
        super.onDestroy();
    }
}
