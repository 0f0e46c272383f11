package com.dorderio.app.utilities

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.dorderio.app.model.Cache
import com.dorderio.app.network.FirestarterK
import org.json.JSONObject

// What the signed-in user may do with templates, read from his account as the back-end last sent
// it (see AccountPlan.kt). Each check answers "not paid" / "not allowed" when nothing is stored.

/** True when the user may buy credit to unlock single premium templates. */
fun canBuyCredit(): Boolean = canBuyCredits

/** True when the account may only look at designs, not make or change them. */
fun isViewOnly(): Boolean = storedAccount?.optBoolean("is_view_only") == true

/** True when the user may open templates in the editor to make designs from them. */
fun canEditTemplates(): Boolean = isSignedIn && !isViewOnly()

/** True for a workspace on the enterprise plan, whose templates are its own and may be restricted. */
fun hasPremiumAccount(): Boolean = isEnterprise()

/** True for an account on no paid plan. */
fun isFreeAccount(): Boolean = !isSubscribed()

/** True when the user's workspace has the "free" labels on templates hidden. */
fun hideFreeLabels(): Boolean = storedAccount?.optBoolean("hide_free_labels") == true

/** The micro app that this build is, null for the full app. */
val currentMicroApp: MicroApp? get() = microApp

/** True in the book cover app made for Wattpad writers. */
fun isWattpad(): Boolean = microApp == MicroApp.WATT

/**
 * True in a micro app: it makes designs only in its own formats and hands the others to the full
 * app.
 */
fun delegatesToDorderioApp(): Boolean = microApp != null

/** True when the user chose one column for the template lists. */
fun prefersSingleSpan(): Boolean = userPrefs.getBoolean("prefsKeyTemplatesSingleSpan", false)

/** True when [activity] can't start the editor now: it is gone or on its way out. */
fun shouldNotOpenEditor(activity: Activity?): Boolean = activity == null || activity.isFinishing || activity.isDestroyed

/** Opens the paywall, the upgrade offer, with [reason], what the user tried to do. */
fun Activity?.openPaywall(reason: String) = openUpgrade(reason)

/** Tells the user that the screen's content could not be loaded. */
fun Fragment.showLoadError() = toast(com.solrelix.dorderio.R.string.could_not_fetch_templates)

/**
 * Asks the back-end which brand templates the user bought ([ExpensesRepository.fetchExpenses], which
 * keeps them in [Cache.ownedTemplates]); [callback] is told whether that set changed, or null when
 * the answer did not come.
 */
fun FragmentActivity.refreshOwnedTemplates(callback: (Boolean?) -> Unit) {
    lifecycleScope.launch {
        val status = com.dorderio.app.Dorderio.expensesRepository.fetchExpenses()
        callback(if (status.subscribed) status.shouldRefresh else null)
    }
}
