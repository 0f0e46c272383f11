package com.dorderio.app.utilities

import android.app.Activity
import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.model.Project
import org.json.JSONObject

import com.dorderio.core.util.logException

/** True on the limited premium plan, which has some of the premium features ("limited_premium"). */
fun isLimitedPremium(): Boolean = accountPlan == "limited_premium"

/** The days left of the user's trial ("trial_days_left" of the account); 0 when not on a trial. */
fun remainingTrialDays(): Int = if (isTrial) storedAccount?.optInt("trial_days_left") ?: 0 else 0

/** The country that the user chose to have prints sent to ("print_country"); null when none was. */
fun printCountry(): String? = defaultPrefs.getString("print_country", null)?.takeIf { it.isNotEmpty() }

/** Runs [block] with the user's country: the account's, else the one given at sign-up; null when neither is known. */
fun withUserCountry(block: (String?) -> Unit) =
    block(savedCountry ?: userPrefs.getString("user_country", null)?.takeIf { it.isNotEmpty() })

/** Logs [throwable] and tells the user in a toast that an error occurred. */
fun Activity.handleError(throwable: Throwable) {
    logException(throwable)
    toastError()
}

/** Tells the user of the error [message] in an alert; [onDismiss] runs once it is closed. */
fun Activity.alertError(message: CharSequence, onDismiss: (() -> Unit)? = null) {
    AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .setOnDismissListener { onDismiss?.invoke() }
        .show()
}

/** Loads the design [designId] for this activity (see [fetchProject]). */
fun FragmentActivity.fetchProject(designId: String?, callback: (Project?) -> Unit) = fetchProject(this, designId, callback)

/** The project that this design answer describes, read with the list [flags]; null when it can't be read. */
fun JSONObject.toProject(flags: Int): Project? = toProject(this, null, flags)
