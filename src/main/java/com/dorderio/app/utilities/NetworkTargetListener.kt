package com.dorderio.app.utilities

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import com.dorderio.app.model.Event
import com.dorderio.app.model.SocialTarget
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.core.activity.ToolbarActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONObject

/**
 * A screen that adds the user's social network accounts as targets of scheduled posts: it signs
 * the user in to a network ([authenticate]), has the back-end add the network's targets
 * ([onAuthenticated], "scheduler/targets") and hands the new and the already known ones to
 * [onTargetsAdded]. Networks that only get reminders need no sign-in.
 */
interface NetworkTargetListener {
    /** Takes the Facebook sign-in's activity result. */
    val callbackManager: CallbackManager

    /** The activity the sign-ins run in: the screen's own, when the listener is a screen. */
    fun toolbarActivity(): ToolbarActivity? = (this as? Fragment)?.activity as? ToolbarActivity

    /** Shows how far adding the targets has come; 0 hides the progress. */
    fun setProgress(progress: Int)

    /** The network's account is linked to the user's. */
    fun onConnected()

    /** The targets of a network that the back-end now holds: those new to the user, and those he had. */
    fun onTargetsAdded(added: List<SocialTarget>, existing: List<SocialTarget>)

    /**
     * The back-end's sign-in page of a network sends the app "cmdSocialNetworkAuthenticated" with
     * the network's ordinal as number, whether it succeeded as flag and whether to add another
     * account as refresh.
     */
    fun onEventMainThread(event: Event) {
        if (event.command == "cmdSocialNetworkAuthenticated") {
            val network = App.values().getOrNull(event.number) ?: return
            onAuthenticated(network, event.flag == true, event.refresh)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Signs the user in to [network]; [addAccount] adds another account of the network instead of
     * renewing the one he has. Facebook signs in through its SDK, whose token goes to the back-end;
     * the other posting networks through the back-end's sign-in page in the browser.
     */
    fun authenticate(network: App, addAccount: Boolean) {
        val activity = toolbarActivity() ?: return

        when {
            !network.canPostToProfile() && !network.canPostToPages() -> onAuthenticated(network, true, addAccount)

            network == App.FACEBOOK -> {
                val manager = LoginManager.getInstance()
                manager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult) {
                        val body = JSONObject().put("network", network.name).put("token", result.accessToken.token)
                        FirestarterK<String>(activity.lifecycleScope, endpoint = "scheduler/connect", env = ApiUrls.baseUrl,
                            method = MethodType.POST, params = body.toRequestBody()) { response ->
                            onAuthenticated(network, response.result != null, addAccount)
                        }
                    }

                    override fun onCancel() = onAuthenticated(network, false, addAccount)

                    override fun onError(error: FacebookException) = onAuthenticated(network, false, addAccount)
                })
                manager.logInWithReadPermissions(activity, listOf("pages_show_list", "pages_manage_posts"))
            }

            else -> activity.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("${ApiUrls.baseUrl}scheduler/connect/${network.name.lowercase()}?add_account=$addAccount")))
        }
    }

    /**
     * After signing in to [network] ([success]), has the back-end add the network's targets
     * ([refresh]: read them anew from the network) and reports them to [onTargetsAdded].
     */
    fun onAuthenticated(network: App, success: Boolean, refresh: Boolean) {
        val activity = toolbarActivity()
        if (!success || activity == null) {
            setProgress(0)
            if (activity != null) showError(activity)
            return
        }

        onConnected()
        val known = socialTargets()
        val body = JSONObject().put("network", network.name).put("refresh", refresh)

        FirestarterK<List<SocialTarget>>(activity.lifecycleScope, endpoint = "scheduler/targets", env = ApiUrls.baseUrl,
            method = MethodType.POST, params = body.toRequestBody()) { response ->
            setProgress(0)
            val targets = response.result
            if (targets == null) {
                showError(activity)
            } else {
                storeSocialTargets(targets)
                val ofNetwork = targets.filter { it.isKnownNetwork && it.network() == network }
                onTargetsAdded(ofNetwork.filter { it !in known }, ofNetwork.filter { it in known })
            }
        }
    }
}
