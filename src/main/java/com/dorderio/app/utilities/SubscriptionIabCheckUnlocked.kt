/*
 * Gates a subscription action. With refresh on, it first syncs the pro flag and runs the action
 * only for cancelled, on-hold or retaining subscribers without retention info; any other active
 * subscriber gets the progress indicator and is marked unlocked instead. Without an active
 * subscription, a connection check chooses between onNoConnection and the action.
 */
package com.dorderio.app.utilities

import com.dorderio.app.activity.main.ActivityLogger

private suspend inline fun SubscriptionIab.checkUnlocked(refreshUserIfHasActiveSubscription: Boolean, action: () -> Unit) {
    if (refreshUserIfHasActiveSubscription) {
        setProUser(isProUser())
    }

    // With refresh off, hasActiveSubscription is never called and control always falls to the
    // connection branch.
    if (refreshUserIfHasActiveSubscription && hasActiveSubscription()) {
        if (cancelledSubscriptions().isNotEmpty()) {
            ActivityLogger.log(logTag, " check subscription cancelled, executing action")
            action()
        } else if (accountHolds().isNotEmpty()) {
            ActivityLogger.log(logTag, " check account hold, executing action")
            action()
        } else if (isRetainingSubscriber() && retainingSubscriberInfo() == null) {
            ActivityLogger.log(logTag, " check retaining subscriber, executing action")
            action()
        } else {
            ActivityLogger.log(logTag, " check already unlocked, cancelling action")
            toolbarActivity().setProgressVisible()
            setUnlocked(true)
        }
    } else {
        val activity = toolbarActivity()
        if (hasConnection(activity)) {
            ActivityLogger.log(logTag, " check no connection, cancelling action")
            onNoConnection()
        } else {
            ActivityLogger.log(logTag, " check locked, executing action")
            action()
        }
    }
}
