package com.dorderio.app.network

import android.app.Activity
import com.dorderio.app.utilities.offerSupport

/**
 * Tells the user that [what] failed in [activity] and offers to try again ([onResult] true) or to
 * contact support about it (false once the user declines or has written).
 */
fun report(activity: Activity, what: String, onResult: (Boolean) -> Unit) =
    activity.offerSupport(what, actionBlock = { onResult(true) }, exitBlock = { onResult(false) })
