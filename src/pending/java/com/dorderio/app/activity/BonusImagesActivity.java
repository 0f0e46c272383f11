package com.dorderio.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.activity.main.MainActivity;
import com.dorderio.core.activity.ContainerActivity;
import com.dorderio.core.fragment.DialogScreenFragment;

import com.dorderio.app.model.BusEvent;
import com.dorderio.core.base.AppUtils;
import com.dorderio.core.util.Logger;

import f.a.a.a.a.b.s;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Host without a toolbar for the SHARE_YOUR_LOVE dialog; it closes when the dialog is dismissed or
 * love is shared.
 */
public final class BonusImagesActivity extends ContainerActivity implements DialogScreenFragment.OnDismissListener {
    @Override
    public ToolbarMode getToolbarMode() {
        return ToolbarMode.NO_TOOLBAR;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DialogScreenFragment f = DialogScreen.SHARE_YOUR_LOVE.create();

        // Passes "Search images" as the dialog's reason argument.
        s.a(f, new Pair[]{new Pair("argReason", "Search images")});
        Logger.setCallerId(f, Long.valueOf(hashCode()));
        addFragment(f, true);
    }

    @Override
    public void onDialogDismissed(@NotNull String name, @NotNull DialogInterface dialog) {
        // When this is the only counted activity, MainActivity is opened before finishing.
        if (AppUtils.activityCount == 1) {
            m.a.a.b.a_2.b(this, MainActivity.class, new Pair[0]);
        }

        finish();
    }

    @SuppressWarnings("unused")
    public final void onEventMainThread(@NotNull BusEvent event) {
        if (Intrinsics.areEqual(event.command, "cmdNotifySharedLove")) {
            if (AppUtils.activityCount == 1) {
                m.a.a.b.a_2.b(this, MainActivity.class, new Pair[0]);
            }

            finish();
        }
    }
}
