/*
 * Lists the social networks the user can add as scheduling targets. Tapping a row either shows the
 * upgrade dialog or opens a sign-in dialog that starts authentication through
 * NetworkTargetListener. Authentication results arrive through onActivityResult, which can also be
 * reached through a forwarded main-thread event. onTargetsAdded broadcasts the results, shows
 * toasts and closes the dialog. The `dialog` field is shared between onItemClick, which sets it,
 * setProgress, which updates its spinner, and onTargetsAdded, which dismisses it.
 * `callbackManager` lives as long as the fragment and is released in onDestroy.
 */
package com.dorderio.app.widget

import com.dorderio.app.utilities.Analytics
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.NetworkTargetListener
import com.dorderio.app.utilities.hasSchedulerAccess
import com.dorderio.app.utilities.isProUser
import com.dorderio.app.utilities.releaseCallbacks
import com.dorderio.app.utilities.showUpgradeDialog
import com.dorderio.app.utilities.socialTargets
import com.dorderio.app.utilities.test.resetTestKey
import com.dorderio.app.utilities.test.socialAccounts
import com.dorderio.core.fragment.RecyclerFragment
import com.dorderio.core.util.alertCompatCustom
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.display
import com.dorderio.core.util.inflate
import com.dorderio.core.util.setProgressState
import com.dorderio.core.util.toast
import com.facebook.CallbackManager
import com.google.android.material.button.MaterialButton
import com.dorderio.core.base.dp
import com.dorderio.core.base.format
import com.dorderio.core.base.fragmentColor
import com.dorderio.core.base.string
import com.dorderio.core.base.viewColor
import com.dorderio.core.util.tint
import com.dorderio.core.util.setSpacing
import com.dorderio.app.model.SocialTarget
import com.dorderio.app.utilities.AnalyticsCalls
import com.dorderio.core.util.setImageRes
import com.dorderio.core.util.setTextRes

class NetworkPicker : RecyclerFragment<App>(), NetworkTargetListener {
    companion object {
        const val TYPE_NONE = 0
    }

    override val screen = Screen.NETWORK_PICKER

    override val callbackManager = CallbackManager.Factory.create()

    /**
     * Both supertypes supply toolbarActivity, so Kotlin requires choosing one explicitly; this
     * picks the listener's version.
     */
    override fun toolbarActivity() = super<NetworkTargetListener>.toolbarActivity()

    /**
     * Holds the most recent add-network dialog. Each row tap replaces it.
     */
    var dialog: AlertDialog? = null

    private var viewCache = mutableMapOf<Int, View>()

    override fun clearFindViewByIdCache() { viewCache.clear() }

    /**
     * A cache miss looks the id up in the view and caches only a non-null result, so ids that are
     * not found are searched again on every call.
     */
    override fun findCachedViewById(i: Int): View? = viewCache[i] ?: (view?.findViewById<View>(i)?.also { viewCache[i] = it })

    override fun itemLayoutRes(viewType: Int) = R.layout.item_network

    override fun layoutRes() = R.layout.fragment_wrap_content_static_list

    override fun hasDividers() = false

    override fun createViewHolder(view: View, viewType: Int) = AppViewHolder(view)

    inner class AppViewHolder(
        view: View
    ): RecyclerFragment<App>.ViewHolder(view) {
        val lockIcon = view.findViewById<ImageView>(R.id.ivLock)
        val networkIcon = view.findViewById<ImageView>(R.id.ivNetwork)
        val networkName = view.findViewById<TextView>(R.id.tvNetwork)
        val actionText = view.findViewById<TextView>(R.id.tvActionText)

        override fun bind(position: Int, item: App) {
            // For the five listed networks the matching test key is set on the row. When no key
            // applies, the elvis branch resets the row's key instead.
            when (item) {
                App.INSTAGRAM -> socialAccounts.button.instagram
                App.FACEBOOK -> socialAccounts.button.facebook
                App.TWITTER -> socialAccounts.button.twitter
                App.PINTEREST -> socialAccounts.button.pinterest
                App.LINKEDIN -> socialAccounts.button.linkedIn
                else -> null
            }?.set(itemView) ?: itemView.resetTestKey()

            // The lock icon is shown to every non-pro user, and refresh() re-binds rows so this
            // updates when pro is unlocked.
            lockIcon.visibility = if (isProUser()) View.GONE else View.VISIBLE

            setImageRes(networkIcon, item.logo())
            tint(networkIcon, fragmentColor(this@NetworkPicker, item.colorRes()))
            networkName.text = item.displayName()
            setTextRes(actionText, item.actionTitle())
        }
    }

    override fun onEventMainThread(event: Event) {
        // cmdSchedulerOnActivityResult carries the request code in `number`, the result code as an
        // Int in `data`, and an optional Intent in `result`. Any other command goes to the
        // listener's handler.
        when (event.command) {
            "cmdNotifyProUnlocked" -> refresh()
            "cmdSchedulerOnActivityResult" -> onActivityResult(event.number, event.data as Int, event.result as? Intent)
            else -> super<NetworkTargetListener>.onEventMainThread(event)
        }
    }

    override fun setProgress(progress: Int) {
        // Does nothing while no dialog has been shown.
        dialog?.let { it.findViewById<View>(R.id.progressMain)!!.setProgressState(progress) }
    }

    override fun onItemClick(v: View, position: Int) {
        val network = items[position]

        // Either scheduler access or pro status is enough to continue; without both, the upgrade
        // dialog opens with the "Schedule post" label.
        if (!hasSchedulerAccess() && !isProUser()) {
            activity.showUpgradeDialog("Schedule post")
        } else {
            val view = inflate(R.layout.dialog_add_network)
            val bLogin = view.findViewById<MaterialButton>(R.id.bLogin)
            val cbFollow = view.findViewById<CompoundButton>(R.id.cbFollow)
            val pbLoading = view.findViewById<View>(R.id.progressMain)

            socialAccounts.button.signIn.set(bLogin)
            socialAccounts.checkBox.follow.set(cbFollow)

            tint(bLogin, viewColor(v, network.colorRes()))

            // Networks that can post directly reuse the sign-in label, replacing its "Google" with
            // the network name. Reminder-only networks get the add-reminders label.
            if (network.canPostToProfile() || network.canPostToPages())
                bLogin.text = string(R.string.common_signin_button_text_long).replace("Google", network.displayName(), false)
            else
                bLogin.setText(R.string.add_reminders)

            cbFollow.text = format(R.string.follow_s1_on_s2, "Brightly", network.displayName())
            // The follow checkbox is shown only for Twitter.
            if (network != App.TWITTER) {
                cbFollow.visibility = View.GONE
            }

            view.findViewById<TextView>(R.id.tvMessage).text =
                if (network.canPostToProfile() || network.canPostToPages())
                    format(R.string.to_schedule_a_post_on_s1_you_must_first_authorize_s2_to_access_your_account, network.displayName(), "Brightly")
                else
                    format(R.string.schedule_notifications_reminding_you_to_send_your_prepared_post_to_s1_etc, network.displayName())

            // `&&` binds tighter than `||`. The note therefore appears for networks that post to
            // pages but not to the profile, and for LinkedIn in any case. LinkedIn gets its own
            // text unless it also matches the pages-only case.
            if (!network.canPostToProfile() && network.canPostToPages() || network == App.LINKEDIN) {
                view.findViewById<TextView>(R.id.tvProfilePostsNotAllowed).apply {
                    if (!network.canPostToProfile() && network.canPostToPages())
                        text = format(R.string.s1_does_not_allow_other_apps_to_post_directly_to_your_profile, network.displayName())
                    else
                        setText(R.string.since_march_2019_linkedin_does_not_allow_third_parties_etc)
                    visibility = View.VISIBLE
                }
            }

            bLogin.setIconResource(network.buttonIcon())

            // The dialog is stored so that setProgress and onTargetsAdded can reach it. Cancel
            // only closes it.
            dialog = alertCompatCustom(network.actionTitle(), view) {
                negativeButton(android.R.string.cancel) { }
            }.display()

            // Shows the spinner, then starts authentication, passing the follow checkbox state as
            // the addAccount argument.
            bLogin.setOnClickListener {
                pbLoading.visibility = View.VISIBLE
                authenticate(network, cbFollow.isChecked)
            }
        }
    }

    override fun onConnected() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both supertypes see every result, RecyclerFragment first and then the listener.
        super<RecyclerFragment>.onActivityResult(requestCode, resultCode, data)

        super<NetworkTargetListener>.onActivityResult(requestCode, resultCode, data)
    }

    override fun onTargetsAdded(added: List<SocialTarget>, existing: List<SocialTarget>) {
        // The event carries the new targets as data and the ones already present as result. It is
        // sent before any toast.
        Event("cmdSocialTargetsAddedOrUpdated", data = added, result = existing).send(0L)

        for (target in added) {
            // Only targets that can post get analytics and toasts; reminder-only targets are added
            // without either.
            if (target.network().canPostToProfile() || target.network().canPostToPages()) {
                AnalyticsCalls.record("network", target.networkName(), Analytics, "Added scheduler target", 12)

                toast(format(R.string.added_s1_from_s2, target.accountName(), target.networkName()))
            }
        }

        for (target in existing) {
            if (target.network().canPostToProfile() || target.network().canPostToPages()) {
                toast(format(R.string.s1_from_s2_already_added, target.accountName(), target.networkName()))
            }
        }

        // The dialog is dismissed once every target has been reported.
        dialog?.dismissSafely()
    }

    override fun onAuthenticated(network: App, success: Boolean, refresh: Boolean) {
        super<NetworkTargetListener>.onAuthenticated(network, success, refresh)
    }

    override fun authenticate(network: App, addAccount: Boolean) {
        super<NetworkTargetListener>.authenticate(network, addAccount)
    }

    // Reminder-only networks are listed only while none of their targets has been added
    override fun buildItems() =
        App.values().filter {
            // Postable networks stay listed even after targets have been added for them. Networks
            // that fail isAvailable are never listed.
            it.isAvailable()
                && (it.canPostToProfile() || it.canPostToPages() || socialTargets().none { t -> t.network() == it })
        }

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        // Adds 8dp spacing between rows.
        setSpacing(recyclerView(), dp(8))
    }

    override fun onDestroy() {
        // Callbacks are released before the superclass tears down the fragment.
        releaseCallbacks(callbackManager)
        super.onDestroy()
    }
}
