package com.dorderio.app.utilities

import android.app.Activity

/** Opens the upgrade offer for the feature the user tried, named by [reason] for tracking. */
fun goPro(activity: Activity?, reason: String) = activity.openUpgrade(reason)

/** Prompts to upgrade for the feature named by [reason]: the upgrade offer. */
fun Activity?.showUpgradeDialog(reason: String) = openUpgrade(reason)

/** True when the user can upgrade by a purchase in the app. */
fun isInAppUpgradeAvailable(): Boolean = canPurchase()

/** True when upgrades are made on the website, not in the app ("upgrade_external" of the app's config). */
fun isUpgradeExternal(): Boolean = com.dorderio.app.Dorderio.appConfig?.optBoolean("upgrade_external") == true
