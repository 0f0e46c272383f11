package com.dorderio.app.utilities

import android.content.Intent
import com.dorderio.core.base.appContext

// Checks of the project actions (widget/Action*) beside the page features: what this device and
// the signed-in user's account allow. Each answers "no" when nothing is stored.

/** True when an app on this device takes a file sent to it (ACTION_SEND), so that a file can be shared. */
fun canShareFile(): Boolean =
    appContext.packageManager.queryIntentActivities(Intent(Intent.ACTION_SEND).setType("*/*"), 0).isNotEmpty()

/** True when the back-end marks the signed-in user's account as licensed ("licensed"). */
fun isLicensed(): Boolean = storedAccount?.optBoolean("licensed") == true
