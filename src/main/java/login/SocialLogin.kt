package login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.InputType
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.network.ApiRequest2
import com.dorderio.app.util.UserSession
import com.dorderio.core.base.Prefs
import com.dorderio.app.utilities.Logger
import com.dorderio.app.SignInScreen
import com.dorderio.app.SocialSignInCantSignInAlert
import com.dorderio.app.SocialSignInCantSignInDialogBuilder
import com.dorderio.app.SocialSignInCheckExistingUserCallback
import com.dorderio.app.SocialSignInFacebookEmailValidator
import com.dorderio.app.SocialSignInFacebookLoginReady
import com.dorderio.app.SocialSignInFacebookPermissions
import com.dorderio.app.SocialSignInFetchMemberProfileAndProceed
import com.dorderio.app.SocialSignInGoogleLoginReady
import com.dorderio.app.SocialSignInGoogleSignInChecked
import com.dorderio.app.SocialSignInWeBrandDialog
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.CrashReporter
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.contactSupport as contactSupportBy
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.userId
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.display
import com.dorderio.core.util.showTextInputDialog
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.Locale

/**
 * Runs the sign-in flows of a [SignInScreen]: Google and Facebook accounts, sign-up, and the
 * server's login answers that need the user.
 */
object SocialLogin {
    /** The request code of the Google account picker. */
    const val RC_GOOGLE_SIGN_IN = 9001

    private const val KEY_GOOGLE_TOKEN = "userProfileKeyGoogleToken"
    private const val KEY_FACEBOOK_TOKEN = "userProfileKeyFacebookToken"

    /** The permissions that the Facebook login asks for. */
    @JvmField
    val facebookPermissions: Set<String> = setOf("public_profile", "email")

    @JvmStatic
    fun onCreate(screen: SignInScreen) {
        screen.callbackManager = CallbackManager.Factory.create()
    }

    /** Hands the Google account picker's result to the screen, and any other result to Facebook. */
    @JvmStatic
    fun onActivityResult(screen: SignInScreen, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            try {
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                screen.onGoogleAccount(account)
            } catch (e: ApiException) {
                screen.hideProgress()
                if (e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    Logger.log(Log.WARN, e)
                    Logger.toastRes(screen.activity, R.string.please_try_again_soon)
                }
            }
        } else
            screen.callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    @JvmStatic
    fun releaseCallbacks(callbackManager: CallbackManager?) = LoginManager.getInstance().unregisterCallback(callbackManager)

    /** Google sign-in needs Google Play services on the device. */
    @JvmStatic
    fun isGoogleSignInEnabled(screen: SignInScreen): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(screen.activity) == ConnectionResult.SUCCESS

    /** Opens Google's account picker; its result comes back in [onActivityResult]. */
    @JvmStatic
    fun signInWithGoogle(screen: SignInScreen) {
        if (!screen.canSignInWithGoogle()) return
        screen.showProgress()
        val activity = screen.activity
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().apply {
            activity.getString(R.string.google_server_client_id).takeIf { it.isNotEmpty() }?.let { requestIdToken(it) }
        }.build()
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).signInIntent, RC_GOOGLE_SIGN_IN)
    }

    /** Facebook login needs the Facebook SDK set up, and a Facebook button on the screen. */
    @JvmStatic
    fun isFacebookSignInAvailable(screen: SignInScreen): Boolean = FacebookSdk.isInitialized() && screen.facebookButton != null

    /** Shows the sign-in buttons that can be used, and makes them start their flows. */
    @JvmStatic
    fun setupSocialSignIn(screen: SignInScreen) {
        screen.googleButton?.let {
            it.visibility = if (screen.isGoogleSignInEnabled) View.VISIBLE else View.GONE
            it.setOnClickListener { screen.onGoogleSignInClicked() }
        }
        screen.facebookButton?.let {
            it.visibility = if (screen.isFacebookSignInAvailable) View.VISIBLE else View.GONE
            it.setOnClickListener { screen.signInWithFacebook() }
        }
        screen.hideProgress()
    }

    /** Asks the server whether the Google [account] is registered, then logs in or signs up. */
    @JvmStatic
    fun onGoogleAccount(screen: SignInScreen, account: GoogleSignInAccount) {
        screen.showProgress()
        checkExistingUser(screen, account.email.orEmpty(), SocialSignInGoogleSignInChecked(account, screen))
    }

    /** Asks the server whether a user with [email] is registered and passes the answer to [callback]. */
    @JvmStatic
    fun checkExistingUser(screen: SignInScreen, email: String, callback: (Boolean) -> Unit) {
        val body = FormBody.Builder().add("emailAddress", email).build()
        ApiRequest2(screen.activity, "login/check/", body, post = true,
                callback = SocialSignInCheckExistingUserCallback(screen, callback))
    }

    /** Logs the answer of a login endpoint. */
    @JvmStatic
    fun onLoginEndpoint(jo: Any?, requestCode: Int, endpoint: String) =
        Analytics.log("Login endpoint $endpoint answered request $requestCode: ${if (jo != null) "data" else "nothing"}")

    @JvmStatic
    fun isSignInRequired(screen: SignInScreen): Boolean = !isSignedIn

    /** Builds the sign-up form of a new user and hands it to [callback], which sends it. */
    @JvmStatic
    fun signUp(screen: SignInScreen, firstName: String, lastName: String, email: String, password: String, isCreative: Boolean,
               referrerId: String?, privateTeam: Boolean?, callback: (RequestBody) -> Unit) {
        val builder = FormBody.Builder()
            .add("firstName", firstName)
            .add("lastName", lastName)
            .add("emailAddress", email)
            .add("password", password)
            .add("confirmPassword", password)
        addSignUpFields(builder, isCreative, referrerId, null, privateTeam)
        addLocale(builder, null, null)
        screen.showProgress()
        callback(builder.build())
    }

    /** A Facebook token came: goes on with the permissions that the user granted with it. */
    @JvmStatic
    fun onFacebookToken(screen: SignInScreen, token: AccessToken, password: String?, permissions: String?) {
        val requested = permissions?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet() ?: facebookPermissions
        SocialSignInFacebookPermissions(screen, requested).invoke(token.permissions.filterNotNull())
    }

    /** Starts the Facebook login; its token goes to the screen's onFacebookToken. */
    @JvmStatic
    fun signInWithFacebook(screen: SignInScreen) {
        screen.showProgress()
        val manager = LoginManager.getInstance()
        manager.registerCallback(screen.callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) =
                screen.onFacebookToken(result.accessToken, null, facebookPermissions.joinToString(","))

            override fun onCancel() = screen.hideProgress()

            override fun onError(error: FacebookException) {
                Logger.log(Log.WARN, error)
                screen.hideProgress()
                Logger.toastRes(screen.activity, R.string.please_try_again_soon)
            }
        })
        manager.logInWithReadPermissions(screen.activity, facebookPermissions)
    }

    /** Signs up a new user with his Facebook [token]. */
    @JvmStatic
    fun signInWithFacebookToken(screen: SignInScreen, token: AccessToken, firstName: String?, lastName: String?, isCreative: Boolean,
                                referrerId: String?, permissions: String?, privateTeam: Boolean?) {
        screen.showProgress()
        val builder = facebookLoginBody(token, null, firstName, false, null, null)
        lastName?.let { builder.add("last_name", it) }
        addSignUpFields(builder, isCreative, referrerId, permissions, privateTeam)
        SocialSignInFacebookLoginReady(screen, token, null, firstName, null, null, null).invoke(builder.build())
    }

    /** Signs up a new user with his Google [account]. */
    @JvmStatic
    fun signInWithGoogleAccount(screen: SignInScreen, account: GoogleSignInAccount, isCreative: Boolean, referrerId: String?,
                                permissions: String?, privateTeam: Boolean?) {
        screen.showProgress()
        val builder = googleLoginBody(account, false, null, null)
        addSignUpFields(builder, isCreative, referrerId, permissions, privateTeam)
        SocialSignInGoogleLoginReady(screen, account, null, null, null).invoke(builder.build())
    }

    /**
     * Sends the login of a Google user; [reactivate] reopens a deactivated account. A user who
     * registers gives his [emailConsent] to e-mail notifications.
     */
    @JvmStatic
    @JvmOverloads
    fun initializeGoogleLogin(screen: SignInScreen, account: GoogleSignInAccount, reactivate: Boolean = false,
                              languageCode: String? = null, countryCode: String? = null, emailConsent: Boolean? = null) {
        screen.showProgress()
        val builder = googleLoginBody(account, reactivate, languageCode, countryCode)
        emailConsent?.let { builder.add("email_notifications", if (it) "1" else "0") }
        SocialSignInGoogleLoginReady(screen, account, languageCode, countryCode, emailConsent).invoke(builder.build())
    }

    /**
     * Sends the login of a Facebook user; [reactivate] reopens a deactivated account. A user who
     * registers gives his [emailConsent] to e-mail notifications and his [lastName].
     */
    @JvmStatic
    @JvmOverloads
    fun initializeFacebookLogin(screen: SignInScreen, token: AccessToken, email: String?, firstName: String?, reactivate: Boolean = false,
                                languageCode: String? = null, countryCode: String? = null, emailConsent: Boolean? = null,
                                lastName: String? = null) {
        screen.showProgress()
        val builder = facebookLoginBody(token, email, firstName, reactivate, languageCode, countryCode)
        lastName?.let { builder.add("last_name", it) }
        emailConsent?.let { builder.add("email_notifications", if (it) "1" else "0") }
        SocialSignInFacebookLoginReady(screen, token, email, firstName, languageCode, countryCode, emailConsent).invoke(builder.build())
    }

    private fun googleLoginBody(account: GoogleSignInAccount, reactivate: Boolean, languageCode: String?, countryCode: String?): FormBody.Builder {
        val builder = FormBody.Builder()
            .add("id_token", account.idToken.orEmpty())
            .add("email", account.email.orEmpty())
            .add("first_name", account.givenName.orEmpty())
            .add("last_name", account.familyName.orEmpty())
            .add("reactivate", if (reactivate) "1" else "0")
        addLocale(builder, languageCode, countryCode)
        return builder
    }

    private fun facebookLoginBody(token: AccessToken, email: String?, firstName: String?, reactivate: Boolean,
                                  languageCode: String?, countryCode: String?): FormBody.Builder {
        val builder = FormBody.Builder()
            .add("access_token", token.token)
            .add("user_id", token.userId)
            .add("email", email.orEmpty())
            .add("first_name", firstName.orEmpty())
            .add("reactivate", if (reactivate) "1" else "0")
        addLocale(builder, languageCode, countryCode)
        return builder
    }

    private fun addSignUpFields(builder: FormBody.Builder, isCreative: Boolean, referrerId: String?, permissions: String?, privateTeam: Boolean?) {
        builder.add("is_creative", if (isCreative) "1" else "0")
        referrerId?.let { builder.add("referrer_id", it) }
        permissions?.let { builder.add("permissions", it) }
        privateTeam?.let { builder.add("private_team", if (it) "1" else "0") }
    }

    /** The user's language and country: the ones given, else the device's. */
    private fun addLocale(builder: FormBody.Builder, languageCode: String?, countryCode: String?) {
        builder.add("language", languageCode ?: Locale.getDefault().language)
        builder.add("country", countryCode ?: Locale.getDefault().country)
    }

    /** Asks for the e-mail address that Facebook did not give, after [message]; a valid one goes on with the login. */
    @JvmStatic
    fun getFbEmailWithMsg(screen: SignInScreen, token: AccessToken, firstName: String?, message: String, languageCode: String?, countryCode: String?) {
        screen.hideProgress()
        if (screen.isFinishing) return
        Logger.toast(screen.activity, message)
        screen.activity.showTextInputDialog(R.string.email_address, R.string.email_address, null,
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                SocialSignInFacebookEmailValidator(screen, token, firstName, languageCode, countryCode))
    }

    @JvmStatic
    fun hasAllPermissions(requested: Set<String>, granted: Collection<String>?): Boolean = granted != null && granted.containsAll(requested)

    /** Logs that a sign-in [flow] started, in [state], from [category]. */
    @JvmStatic
    fun onFlowStarted(screen: SignInScreen, flow: String, startDelay: Int, state: String?, category: String?) =
        Analytics.track("Sign in flow started", mapOf("flow" to flow, "state" to state, "category" to category,
                "start_delay" to startDelay, "screen" to screen.activity.javaClass.simpleName))

    /**
     * Tells the user that the [flow] failed for [reason] under [title] and [subtitle], files the
     * [error] with the crash reporter and runs [animationEnd] once the alert closes. The password is
     * never reported.
     */
    @JvmStatic
    fun reportError(screen: SignInScreen, flow: String, reason: String?, user: String?, password: String?, title: String?,
                    subtitle: String?, error: Throwable?, animationEnd: (() -> Unit)?) {
        screen.hideProgress()
        CrashReporter.logException(error ?: Exception("Sign in $flow failed: $reason (user $user)"))
        if (screen.isFinishing) {
            animationEnd?.invoke()
            return
        }
        val dialog = Logger.display(screen.activity.alertCompat(subtitle ?: reason.orEmpty(), title) {
            positiveButton(android.R.string.ok) {}
        })
        if (dialog != null)
            dialog.setOnDismissListener { animationEnd?.invoke() }
        else
            animationEnd?.invoke()
    }

    /** Files a login request to [endpoint] that failed with [status]. */
    @JvmStatic
    fun reportRequestError(screen: SignInScreen, result: Any?, status: Int, endpoint: String) =
        CrashReporter.logException(Exception("Login request $endpoint from ${screen.activity.javaClass.simpleName} failed with $status: $result"))

    /** Tells the user that the [flow] login request failed: no connection, or the server refused it. */
    @JvmStatic
    fun handleLoginFailure(screen: SignInScreen, flow: String, status: Int, email: String?, token: String?) {
        if (status == 0)
            Logger.toastRes(screen.activity, R.string.please_check_your_internet_connection_and_try_again)
        else
            showCantSignInAlert(screen, flow, "http_$status", email, token)
    }

    /** Opens an e-mail to support about a failed sign-in; [addData] adds the sign-in's details. */
    @JvmStatic
    fun contactSupport(activity: Activity, email: String?, firstName: String?, addData: (JSONObject) -> Unit) =
        activity.contactSupportBy(Support.LIVE_BUG, reason = "sign_in", attachDetails = true, addData = {
            it.put("email", email).put("first_name", firstName)
            addData(it)
        })

    /**
     * Tells the user that he can't sign in ([flow] failed for [reason]) and offers to write to
     * support; [errorHandler] runs once the alert closes.
     */
    @JvmStatic
    fun showCantSignInAlert(screen: SignInScreen, flow: String, reason: String, email: String?, token: String?,
                            error: Throwable? = null, givenName: String? = null, errorHandler: (() -> Unit)? = null) {
        val contact = SocialSignInCantSignInAlert(screen, email, givenName, flow, reason, token, error)
        val dialog = Logger.display(screen.activity.alertCompat(screen.activity.getString(R.string.cant_sign_in_message),
                screen.activity.getString(R.string.cant_sign_in)) {
            neutralPressed(R.string.contact_support) { contact() }
            SocialSignInCantSignInDialogBuilder().invoke(AnkoAlert(this))
        })
        if (errorHandler != null) {
            if (dialog != null) dialog.setOnDismissListener { errorHandler() } else errorHandler()
        }
    }

    /** Tells a user of the company build that his Google account is not a member of a company. */
    @JvmStatic
    fun showWeBrandNotRegisteredDialog(screen: SignInScreen) {
        screen.hideProgress()
        Logger.display(screen.activity.alertCompat(screen.activity.getString(R.string.not_registered_with_a_company),
                screen.activity.getString(R.string.no_company_found)) {
            SocialSignInWeBrandDialog(screen).invoke(AnkoAlert(this))
        })
    }

    /** Fetches the user's member profile in the company [companyId], then goes on into the app. */
    @JvmStatic
    fun fetchMemberProfileAndProceed(screen: SignInScreen, companyId: Long) {
        screen.showProgress()
        val proceed = SocialSignInFetchMemberProfileAndProceed(screen, companyId.toInt())
        ApiRequest2(screen.activity, "brand/companies/$companyId/member/") {
            proceed(it.result, userId.toIntOrNull() ?: 0)
        }
    }

    /** The Google or Facebook token of the session, for support; null when there is none. */
    @JvmStatic
    fun storedToken(screen: SignInScreen): String? =
        Prefs.read(Prefs.userPrefs(), KEY_GOOGLE_TOKEN).ifEmpty { Prefs.read(Prefs.userPrefs(), KEY_FACEBOOK_TOKEN) }.ifEmpty { null }

    /** The program's alert builder, to the screens that add their buttons through Anko's. */
    private class AnkoAlert(private val builder: com.dorderio.core.util.AlertBuilder) : org.jetbrains.anko.AlertBuilder<AlertDialog> {
        override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
            builder.positiveButton(buttonTextResource, onClicked)

        override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
            builder.negativeButton(buttonTextResource, onClicked)
    }
}
