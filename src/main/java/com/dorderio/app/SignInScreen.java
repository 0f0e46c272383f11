package com.dorderio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.appbar.AppBarLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import login.SocialLogin;
import okhttp3.RequestBody;

/**
 * A screen that signs the user in with Google, Facebook or his e-mail address; SocialLogin runs the
 * flows and calls back here.
 */
public interface SignInScreen {
    /** The screen's activity. */
    AppCompatActivity getActivityContext();

    default AppCompatActivity getActivity() { return getActivityContext(); }

    boolean isFinishing();

    /** The screen's app bar; null when its layout has none. */
    @Nullable AppBarLayout getAppBar();

    boolean isGoogleSignInEnabled();

    boolean canSignInWithGoogle();

    void signInWithGoogle();

    /** Signs up with the Google [account] of a user whom the server does not know yet. */
    default void signInWithGoogle(GoogleSignInAccount account) {
        signInWithGoogleAccount(account, false, null, null, null);
    }

    boolean isFacebookSignInAvailable();

    void setupSocialSignIn(Bundle savedInstanceState);

    void onGoogleAccount(GoogleSignInAccount googleAccount);

    boolean isLoginPending();

    void setLoginPending(boolean pending);

    void onLoginEndpoint(Object jo, int requestCode, String endpoint);

    GoogleApiClient getGoogleApiClient();

    void setGoogleApiClient(GoogleApiClient value);

    CallbackManager getCallbackManager();

    void setCallbackManager(CallbackManager value);

    View getProgressBubble();

    View getGoogleButton();

    TextView getFacebookButton();

    void hideProgressBubble();

    void showProgressBubble();

    default void hideProgress() { hideProgressBubble(); }

    default void showProgress() { showProgressBubble(); }

    void onGoogleSignInClicked();

    /** False unless the screen itself needs a signed-in user. */
    default boolean isSignInRequired() { return false; }

    void signUp(String firstName, String lastName, String email, String password, boolean isCreative, @Nullable String referrerId, @Nullable Boolean privateTeam, Function1<? super RequestBody, Unit> callback);

    void onFacebookToken(AccessToken token, String password, String permissions);

    void signInWithFacebook();

    void signInWithFacebookToken(AccessToken token, String firstName, String lastName, boolean isCreative, String referrerId, String permissions, Boolean privateTeam);

    void signInWithGoogleAccount(GoogleSignInAccount account, boolean isCreative, String referrerId, String permissions, Boolean privateTeam);

    void onFlowStarted(String flow, int startDelay, String state, String category);

    void reportError(String flow, String reason, String user, String password, String title, String subtitle, Throwable error, Function0<Unit> animationEnd);

    /** Reports a login request to [endpoint] that failed with [status] and answered [result]. */
    default void reportError(Object result, int status, String endpoint) {
        SocialLogin.reportRequestError(this, result, status, endpoint);
    }

    /** Tells the user that the [flow] sign-in failed with [status]. */
    default void handleLoginFailure(String flow, int status, @Nullable String email, @Nullable String token) {
        SocialLogin.handleLoginFailure(this, flow, status, email, token);
    }

    /** The server accepted the sign-in and the session is saved. */
    void onLoginSuccess();

    /** Goes on into the app as the signed-in user. */
    void enterApp();

    /** Closes the account settings that the user was asked to complete. */
    void closeSettings();
}
