package com.dorderio.app.utilities

import com.dorderio.app.network.UserRepository
import com.dorderio.app.network.ConfigRepository
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// What the stored account allows: each check reads the account the back-end sent and is false
// (not paid, no right) when there is none.

/** The account is on the Pro+ plan or one above it. */
val isProPlusUser: Boolean get() = accountPlan == "pro_plus" || accountPlan == "business" || accountPlan == "enterprise"

/** The account may order the print proof of its designs without an upgrade ("proof_unlocked"). */
fun isProofUnlocked(): Boolean = storedAccount?.optBoolean("proof_unlocked") == true

/** The account pays for a Pro subscription of its own. */
val hasProSubscription: Boolean get() = accountPlan == "pro" && storedAccount?.optBoolean("has_subscription") == true

/** The account signed in as a guest, without credentials of its own. */
val isGuest: Boolean get() = storedAccount?.optBoolean("is_guest") == true

fun isGuestUser(): Boolean = isGuest

/** The user buys credits for himself: a member of a company gets them from the company. */
val canBuyCredits: Boolean get() = isSignedIn && !isCompanyUser

/** The user may invite and manage his company's members. */
val canManageTeam: Boolean get() = isCompanyUser && hasPermission("manage_team")

/** Whether the app shows the count of new notifications. */
val isNotificationBadgeEnabled: Boolean get() = defaultPrefs.getBoolean("prefsKeyNotificationBadge", true)

/** The upgrade screen scrolls (the back-end's configuration says so); set by [checkUpgradeState]. */
var showsScrollableUpgrade = false
    private set

/** The user falls in the remote-config test group that gets the scrolling upgrade screen. */
val isScrollableUpgradeVariant: Boolean
    get() = try {
        FirebaseRemoteConfig.getInstance().getString("upgrade_variant") == "scrollable"
    } catch (e: IllegalStateException) {
        // no Firebase app on this run
        false
    }

/** Reads from the stored configuration which upgrade screen the app shows. */
fun checkUpgradeState() {
    showsScrollableUpgrade = ConfigRepository.stored()?.optBoolean("scrollable_upgrade") == true
}

/** Fetches the account ("user") again in [scope] and stores it, so the checks above read it anew. */
fun refreshAccount(scope: CoroutineScope): Job = scope.launch { UserRepository().loadUser() }
