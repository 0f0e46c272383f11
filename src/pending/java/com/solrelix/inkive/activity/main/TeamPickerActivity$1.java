/*
 * Click listener for the action bar's back button that closes the team picker by finishing the
 * activity.
 */
package com.solrelix.inkive.activity.main;

import android.view.View;

final class TeamPickerActivity$1 implements View.OnClickListener {
    final TeamPickerActivity activity;

    TeamPickerActivity$1(TeamPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
