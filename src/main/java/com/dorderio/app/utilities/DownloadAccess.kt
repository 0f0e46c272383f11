package com.dorderio.app.utilities

// Whether the user may download an export now, or is first offered a referral or the upgrade
// screen. Each check reads the account as the back-end last sent it (see AccountPlan.kt) and
// answers "not paid" / "not available" when nothing is stored.

/** True when the user downloads and exports without limits: he has the pro features. */
fun hasUnlimitedAccess(): Boolean = isPro

/** True when the user's account may still earn an unlock by referring a friend. */
fun isReferralAvailable(): Boolean = storedAccount?.optBoolean("referral_available") == true

/** True when the user has earned an unlock by a referral. */
val referralUsed: Boolean get() = storedAccount?.optBoolean("referral_used") == true

/** True when the user's account may unlock a single item (by sharing) instead of upgrading. */
fun isUnlockEnabled(): Boolean = storedAccount?.optJSONObject("features").hasFlag("item_unlock")
