/*
 * Base for sign-in screens that implements SignInScreen mostly by forwarding lifecycle calls and
 * sign-in actions to the static SocialLogin helpers, passing itself as the screen. It holds the
 * state those helpers read and write through the interface: the Google API client, the Facebook
 * callback manager and the loginPending flag. The Google button, the Facebook button and the
 * progress bubble are looked up with findViewById on each call, so any of them may be null when a
 * layout lacks the view. The progress bubble shown by updateSettingsAndEnter is hidden again by
 * every override here that starts another activity.
 */
package com.dorderio.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import com.google.android.material.appbar.AppBarLayout;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.TextView;

import login.SocialLogin;

import com.solrelix.dorderio.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;

import com.dorderio.app.network.ApiRequest2;
import com.dorderio.app.util.UserSession;
import com.dorderio.core.base.Prefs;
import com.dorderio.core.base.AppUtils;
import com.dorderio.app.utilities.Logger;

import androidx.core.view.ViewCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import okhttp3.RequestBody;
import okhttp3.FormBody;

public abstract class SocialSignInActivity extends ToolbarActivity implements SignInScreen {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SocialLogin.onCreate(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any Throwable from the base handling is logged and swallowed, so
        // SocialLogin.onActivityResult still receives every result.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            Logger.log(Log.ERROR, t);
        }

        SocialLogin.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        // Callbacks are released only while Google sign-in is possible, meaning no user is signed
        // in and the layout has the Google button; the manager passed is whatever
        // setCallbackManager last stored and may still be null.
        if (canSignInWithGoogle())
            SocialLogin.releaseCallbacks(getCallbackManager());

        super.onStop();
    }

    @Override
    public boolean isGoogleSignInEnabled() {
        return SocialLogin.isGoogleSignInEnabled(this);
    }

    @Override
    public boolean canSignInWithGoogle() {
        // False when a session is already signed in or when findViewById finds no bLoginGoogle
        // view.
        return !UserSession.isSignedIn() && getGoogleButton() != null;
    }

    @Override
    public void signInWithGoogle() {
        SocialLogin.signInWithGoogle(this);
    }

    @Override
    public boolean isFacebookSignInAvailable() {
        return SocialLogin.isFacebookSignInAvailable(this);
    }

    @Override
    public void setupSocialSignIn(Bundle savedInstanceState) {
        SocialLogin.setupSocialSignIn(this);

        // Elevation is applied only when the session flag is set and the layout has an app bar;
        // otherwise the app bar is left as it is.
        if (UserSession.isToolbarElevated()) {
            AppBarLayout tabBarToolbar = getAppBar();
            if (tabBarToolbar != null) {
                ViewCompat.setElevation(tabBarToolbar, AppUtils.toolbarElevation());
            }
        }
    }

    @Override @CallSuper
    public void onGoogleAccount(GoogleSignInAccount googleAccount) {
        SocialLogin.onGoogleAccount(this, googleAccount);
    }

    /**
     * Plain flag read and written only through isLoginPending and setLoginPending; nothing in this
     * class resets it.
     */
    public boolean loginPending;

    @Override
    public boolean isLoginPending() {
        return loginPending;
    }

    @Override
    public void setLoginPending(boolean pending) {
        loginPending = pending;
    }

    @Override
    public void onLoginEndpoint(Object jo, int requestCode, String endpoint) {
        SocialLogin.onLoginEndpoint(jo, requestCode, endpoint);
    }

    public void updateSettingsAndEnter(String password) {
        // The bubble stays visible until one of the start overrides below hides it, or other code
        // does.
        showProgressBubble();

        final FormBody.Builder builder = new FormBody.Builder();

        builder.add("emailAddress", Prefs.read(Prefs.userPrefs(), "user_email"));

        // With a null password only the email, privateProfile and save fields are sent; otherwise
        // password and confirmPassword both carry the same value.
        if (password != null) {
            builder.add("password", password);
            builder.add("confirmPassword", password);
        }

        builder.add("privateProfile", "1");
        builder.add("save", "");

        // The form goes to "account/settings", and the reply is handled by
        // SocialSignInPasswordUpdated, which gets this screen and the same password.
        new ApiRequest2(getActivityContext(), "account/settings", builder.build(), true,
                new SocialSignInPasswordUpdated(this, password));
    }

    @Override
    public void startActivity(@NonNull Intent intent) {
        // Each launch path hides the progress bubble first, so a bubble shown during sign-in is
        // not left on screen behind the new activity.
        hideProgressBubble();
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(@NonNull Intent intent, int requestCode) {
        hideProgressBubble();
        super.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        hideProgressBubble();
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(@NonNull Activity child, @NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        hideProgressBubble();
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, @NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        hideProgressBubble();
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    /* EXPORTED METHODS */

    @Override public SocialSignInActivity getActivityContext() { return this; }

    @Override public GoogleApiClient getGoogleApiClient() { return googleApiClient; }
    @Override public CallbackManager getCallbackManager() { return callbackManager; }
    /**
     * These lookups search the view tree on every call and return null when the layout has no such
     * view.
     */
    @Override public View getProgressBubble() { return getActivityContext().findViewById(R.id.progressBubble); }
    @Override public View getGoogleButton() { return getActivityContext().findViewById(R.id.bLoginGoogle); }

    @Override
    public TextView getFacebookButton() {
        final View view = getActivityContext().findViewById(R.id.bLoginFacebook);
        // Null both when the view is missing and when it is not a TextView.
        return view instanceof TextView ? (TextView) view : null;
    }

    @Override
    public void hideProgressBubble() {
        final View view = getProgressBubble();
        // Does nothing when the layout has no progress bubble; showProgressBubble below follows
        // the same rule.
        if (view != null) view.setVisibility(View.GONE);
    }

    @Override
    public void showProgressBubble() {
        final View view = getProgressBubble();
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    /* DELEGATIONS */

    public GoogleApiClient googleApiClient;

    @Override public void onGoogleSignInClicked() { signInWithGoogle(); }
    /**
     * Sign-in is required if either the interface default or SocialLogin says so; the SocialLogin
     * check is skipped when the default already returns true.
     */
    @Override public boolean isSignInRequired() { return SignInScreen.super.isSignInRequired() || SocialLogin.isSignInRequired(this); }
    @Override public void signUp(String firstName, String lastName, String email, String password, boolean isCreative, @Nullable String referrerId, @Nullable Boolean privateTeam, @NonNull Function1<? super RequestBody, Unit> callback) { SocialLogin.signUp(this, firstName, lastName, email, password, isCreative, referrerId, privateTeam, callback); }
    @Override public void onFacebookToken(AccessToken token, String password, String permissions) { SocialLogin.onFacebookToken(this, token, password, permissions); }
    @Override public void signInWithFacebook() { SocialLogin.signInWithFacebook(this); }
    @Override public void signInWithFacebookToken(AccessToken token, String firstName, String lastName, boolean isCreative, String referrerId, String permissions, Boolean privateTeam) { SocialLogin.signInWithFacebookToken(this, token, firstName, lastName, isCreative, referrerId, permissions, privateTeam); }
    @Override public void signInWithGoogleAccount(GoogleSignInAccount account, boolean isCreative, String referrerId, String permissions, Boolean privateTeam) { SocialLogin.signInWithGoogleAccount(this, account, isCreative, referrerId, permissions, privateTeam); }
    @Override public void setCallbackManager(CallbackManager value) { callbackManager = value; }
    @Override public void setGoogleApiClient(GoogleApiClient value) { googleApiClient = value; }
    @Override public void onFlowStarted(String flow, int startDelay, String state, String category) { SocialLogin.onFlowStarted(this, flow, startDelay, state, category); }
    @Override public void reportError(String flow, String reason, String user, String password, String title, String subtitle, Throwable error, Function0<Unit> animationEnd) { SocialLogin.reportError(this, flow, reason, user, password, title, subtitle, error, animationEnd); }

    public CallbackManager callbackManager;

    /** In the company build the user goes on as a member of his company; otherwise into the app. */
    @Override public void onLoginSuccess() {
        // In the company build the companies fetch takes over the next step; enterApp is called
        // directly only in the other case.
        if (UserSession.isWeBrand()) new SocialSignInFetchCompaniesAndProceed(this).invoke(true, 0);
        else enterApp();
    }

    /** A screen that signs in finishes with RESULT_OK. */
    @Override public void enterApp() {
        hideProgress();
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Closing settings ends the screen the same way a successful sign-in does, with RESULT_OK.
     */
    @Override public void closeSettings() { enterApp(); }
}
