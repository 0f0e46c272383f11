/*
 * Delayed retry posted by search while a request is in flight; when it runs, search re-reads the
 * activity's latest query, so only the newest text gets searched.
 */
package com.solrelix.inkive.activity.main;

import com.solrelix.inkive.activity.adapter.FriendsAdapter;

final class TeamPickerActivity$4 implements Runnable {
    final TeamPickerActivity activity;
    final FriendsAdapter adapter;

    TeamPickerActivity$4(TeamPickerActivity activity, FriendsAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        TeamPickerActivity.search(activity, adapter);
    }
}
