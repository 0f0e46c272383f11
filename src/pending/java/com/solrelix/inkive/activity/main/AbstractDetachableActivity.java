/*
 * Base activity that keeps the application object, hides the soft keyboard on creation and
 * dismisses a shared progress dialog. A destroyed flag, set in onDestroy, stops
 * dismissProgressDialog from touching the dialog after teardown. Back presses are checked against
 * the fragment back stack, and two named entries become event-bus commands instead of a normal
 * pop.
 */
package com.solrelix.inkive.activity.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.solrelix.inkive.MainActivity;
import com.solrelix.inkive.model.CommandEvent;

import de.greenrobot.event.EventBus;

/**
 * Base class for activities that host fragments.
 * Dismisses the progress dialog when destroyed and routes back presses through the fragment back stack.
 */
public abstract class AbstractDetachableActivity extends AppCompatActivity {

    private static final String logTag = AbstractDetachableActivity.class.getSimpleName();

    private MainActivity mainActivity;

    public ProgressDialog progressDialog;

    public boolean destroyed = false;

    @Override
    protected void onStart() {
        super.onStart();

        this.mainActivity = (MainActivity) getApplication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag is set before dismissing, so later dismissProgressDialog calls do nothing.
        this.destroyed = true;
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public final void dismissProgressDialog() {
        // Once destroyed, onDestroy has already dismissed and cleared the dialog.
        if (this.progressDialog != null && !this.destroyed) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        final int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount != 0) {
            // Topmost entry, the fragment a normal back press would pop.
            final String backStackName = getFragmentManager().getBackStackEntryAt(backStackEntryCount - 1).getName();
            // A single entry means this press returns to the root screen, so the refresh is posted
            // even when a command replaces the pop.
            if (backStackEntryCount == 1) {
                EventBus.getDefault().post(new CommandEvent("cmdUpdateCreateFragmentActionBar"));
            }
            // For these tags nothing is popped here; subscribers of the command decide.
            if (backStackName.equals("tagSourcesAndPhotosFragment")) {
                EventBus.getDefault().post(new CommandEvent("cmdGoBack"));
            } else if (backStackName.equals("tagUploadFragment")) {
                EventBus.getDefault().post(new CommandEvent("cmdShowCancelBox"));
            } else {
                // otherwise just go back
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

}
