package com.dorderio.app

/** Follows the user's subscription session: the id of the session the app runs under. */
interface SubscriptionObserver {
    var sessionId: String
}
