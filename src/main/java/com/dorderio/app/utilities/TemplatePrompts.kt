package com.dorderio.app.utilities

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dorderio.app.activity.AvailableCreditActivity
import com.dorderio.core.util.AlertUtils
import com.dorderio.core.util.intentFor
import com.solrelix.dorderio.R

// The prompts that a template which must be paid for leads to (creating a design from it was
// refused), and the error and retry steps around them.

/** Opens what [open] opens and runs [onBack] once, when the user comes back to this activity from it. */
private fun Activity.whenBackFrom(open: () -> Unit, onBack: () -> Unit) {
    val owner = this as? LifecycleOwner ?: return
    owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        var left = false

        override fun onPause(owner: LifecycleOwner) {
            left = true
        }

        override fun onResume(owner: LifecycleOwner) {
            if (!left) return
            owner.lifecycle.removeObserver(this)
            onBack()
        }

        override fun onDestroy(owner: LifecycleOwner) = owner.lifecycle.removeObserver(this)
    })
    open()
}

/** Offers a subscription for a premium template; [onResult] is told, once the user is back, whether he has one now. */
fun Activity?.showSubscriptionPrompt(onResult: (subscriptionAcquired: Boolean) -> Unit) {
    val activity = this ?: return
    activity.whenBackFrom({ activity.openPaywall("Pick premium template") }) { onResult(isSubscribed) }
}

/**
 * Offers the credit packs for a premium template; [onResult] gets, once the user is back and the
 * balance is read anew, the new balance, or null when it didn't change (nothing was bought).
 */
fun Activity?.showCreditsPrompt(onResult: (newCreditBalance: Int?) -> Unit) {
    val activity = this as? FragmentActivity ?: return
    val before = availableCredit()
    activity.whenBackFrom({ activity.startActivity(activity.intentFor<AvailableCreditActivity>("argReason" to "Pick premium template")) }) {
        activity.refreshCredit { read -> onResult(if (read && availableCredit() != before) availableCredit() else null) }
    }
}

/** Offers the plans again, for [reason]: what the user tried to do. */
fun Activity?.showPicker(reason: String) = openPaywall(reason)

/**
 * Tells the user in an alert that [reason] failed, with [messageId] (which names support), and
 * offers to write to support about it.
 */
fun Activity?.showSupportError(reason: String, @StringRes messageId: Int) {
    val activity = this ?: return
    Logger.log("Support error: $reason")
    if (activity.isFinishing || activity.isDestroyed) return activity.toastError()
    AlertUtils.show(AlertUtils.alert(activity, activity.getString(messageId, AppConfig.contactEmail()), null) {
        positiveButton(activity.getString(R.string.contact_s, AppConfig.contactEmail())) { activity.contactSupport(reason) }
        negativeButton(android.R.string.cancel) { }
    })
}

/**
 * Waits for the device to be online, for 10 seconds at most, then tells [onResult] on the main
 * thread whether it is.
 */
fun Activity?.retryWhenConnected(onResult: (connected: Boolean) -> Unit) {
    val activity = this ?: return
    val handler = Handler(Looper.getMainLooper())
    var tries = 0
    val check = object : Runnable {
        override fun run() {
            val online = !isOffline(activity)
            if (online || ++tries >= 20) onResult(online) else handler.postDelayed(this, 500L)
        }
    }
    handler.post(check)
}

/** The user left a prompt without paying: the request is dropped, as he is told. */
fun Fragment.onCancelled() = toast(R.string.request_cancelled)
