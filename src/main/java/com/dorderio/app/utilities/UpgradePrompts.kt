package com.dorderio.app.utilities

import android.app.Activity

/** Opens the upgrade offer for the feature the user tried, named by [reason] for tracking. */
fun goPro(activity: Activity?, reason: String) = activity.openUpgrade(reason)

/** Prompts to upgrade for the feature named by [reason]: the upgrade offer. */
fun Activity?.showUpgradeDialog(reason: String) = openUpgrade(reason)
