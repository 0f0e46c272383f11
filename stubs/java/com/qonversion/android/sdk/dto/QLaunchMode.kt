// Stand-in for the Qonversion SDK (not served): billing analytics that answers unpaid. Only the members the app calls.
package com.qonversion.android.sdk.dto

/** Whether Qonversion only observes purchases (Analytics) or runs them (SubscriptionManagement). */
enum class QLaunchMode {
    Analytics,
    SubscriptionManagement
}
