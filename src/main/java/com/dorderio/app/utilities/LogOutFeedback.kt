package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import com.dorderio.app.LandingActivity
import com.solrelix.dorderio.R

/** The flavour of the build as the back-end's cookie names it; empty for the main app. */
val flavour: String get() = cookieFlavour

/** The purchases of the account (its affiliation) are not asked for when the app's settings turn them off. */
val isAffiliationDisabled: Boolean
    get() = com.dorderio.app.Dorderio.appConfig?.optBoolean("affiliation_disabled", false) == true

/**
 * Signs the user out for the reason that [flow] gives, tells him why when the server ended his
 * account ([LogOutFlow.BAN]), and starts the app again from its landing screen.
 */
fun Context.logOutWithFeedback(flow: LogOutFlow) {
    Analytics.log("Log out: $flow")
    signOut(this)
    if (flow == LogOutFlow.BAN) Logger.toastRes(this, R.string.account_suspended)
    startActivity(Intent(this, LandingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
}
