package com.dorderio.app.utilities

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.solrelix.dorderio.R

/**
 * Asks the user, after a failure, whether to contact support about it. "Contact" runs [onContact]
 * (by default an e-mail to support about [reason]); [actionBlock], when given, is offered as
 * "Retry"; [exitBlock] runs when the user declines or closes the question.
 */
fun Activity.offerSupport(
    reason: String? = null,
    title: String? = null,
    actionBlock: (() -> Unit)? = null,
    exitBlock: (() -> Unit)? = null,
    onContact: (() -> Unit)? = null
) {
    if (isFinishing) return

    val builder = AlertDialog.Builder(this)
        .setTitle(title ?: getString(R.string.something_went_wrong))
        .setMessage(getString(R.string.would_you_like_to_contact_s_about_this_q, SupportInfo.supportName()))
        .setPositiveButton(getString(R.string.contact_s, SupportInfo.contactName())) { _, _ ->
            onContact?.invoke() ?: contactSupport(reason ?: "unknown")
        }
        .setNegativeButton(android.R.string.cancel) { _, _ -> exitBlock?.invoke() }
        .setOnCancelListener { exitBlock?.invoke() }

    if (actionBlock != null)
        builder.setNeutralButton(R.string.retry) { _, _ -> actionBlock() }

    supportOffers[this] = java.lang.ref.WeakReference(builder.show())
}

/** The support offer that each activity shows, until it is answered or dismissed. */
private val supportOffers = java.util.WeakHashMap<Activity, java.lang.ref.WeakReference<AlertDialog>>()

/** Takes back the support offer that this activity shows, when a newer question replaces it. */
fun Activity.dismissSupport() {
    supportOffers.remove(this)?.get()?.takeIf { it.isShowing }?.dismiss()
}
