package com.dorderio.app.utilities

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import com.dorderio.app.activity.CreditPacksActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.core.base.prefs
import com.dorderio.core.util.iToastRes
import com.dorderio.core.util.openUrl
import com.solrelix.dorderio.R
import intents.ActivityLauncher

/** The account details that the account setup asks for. */
val SETUP_DETAILS = listOf("dorderio_general_use", "dorderio_specific_use")

/** True when the user gave some of the [SETUP_DETAILS]. */
fun hasSomeUserDetails(): Boolean = SETUP_DETAILS.any { !Cache.userDetails?.get(it).isNullOrEmpty() }

/** True when the user gave all the [SETUP_DETAILS]. */
fun hasAllUserDetails(): Boolean = SETUP_DETAILS.all { !Cache.userDetails?.get(it).isNullOrEmpty() }

/** True when the user's account does not take the account setup ("account_setup_disabled"). */
val isAccountSetupDisabled: Boolean get() = storedAccount?.optBoolean("account_setup_disabled") == true

/** True when the user's account earns and buys no credits ("credits_disabled"). */
val isCreditsDisabled: Boolean get() = storedAccount?.optBoolean("credits_disabled") == true

/** True once the user confirmed his email address ("email_validated"). */
val isEmailValidated: Boolean get() = storedAccount?.optBoolean("email_validated") == true

/** True while the user's plan is a trial ("is_trial"). */
val isTrial: Boolean get() = storedAccount?.optBoolean("is_trial") == true

/** Runs [block] with the user's account details when he has not given all the [SETUP_DETAILS] yet. */
fun whenSetupNeeded(context: Context?, block: (Map<String, List<Any?>>) -> Unit) {
    if (context != null && !hasAllUserDetails())
        block(Cache.userDetails.orEmpty())
}

/** Forgets the account data kept in memory ([key] of it, or all of it when null), so that it loads again. */
fun clearCache(context: Context?, key: String?) {
    if (key == null || key == "userDetails") Cache.userDetails = null
    if (key == null || key == "userProperties") Cache.userProperties = null
    if (key == null || key == "specificUse") Cache.specificUse = null
    if (key == null || key == "map") Cache.map = null
}

/** Forgets the signed-in user's own prefs, or the prefs named [name]. */
fun clearPrefs(context: Context?, name: String?) {
    (if (name == null) userPrefs else prefs(name)).edit().clear().apply()
}

/** Opens the web page [path] of the site for [app] in the browser. */
fun openPage(context: Context, app: App, path: String) {
    context.openUrl("${ApiUrls.webUrl}$path?app=${app.name.lowercase()}")
}

/** Shows the credit packs that the user can buy, for [reason]; [credits] are those that he needs (0 for any). */
fun showPurchase(context: Context, credits: Int, reason: String) {
    context.startActivity(ActivityLauncher.createIntent(context, CreditPacksActivity::class.java, "argRequiredCredit" to credits, "argReason" to reason))
}

/** Tells the user that his email address could not be checked. */
fun showValidationError(context: Context?) = iToastRes(context, R.string.validation_error)

/**
 * Asks the back-end ("user/email_validation") whether the user's email address is confirmed, which
 * also sends him the confirmation email when it is not; keeps the answer in the default prefs
 * ("validated"), then calls [callback] with whether the back-end answered.
 */
fun FragmentActivity.validateEmail(callback: (Boolean) -> Unit) {
    FirestarterK(lifecycleScope, "user/email_validation", methodType = MethodType.POST) { result ->
        if (result.isSuccess)
            defaultPrefs.edit().putBoolean("validated", result.result?.optBoolean("validated") == true).apply()
        callback(result.isSuccess)
    }
}
