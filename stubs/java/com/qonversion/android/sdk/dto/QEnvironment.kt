// Stand-in for the Qonversion SDK (not served): billing analytics that answers unpaid. Only the members the app calls.
package com.qonversion.android.sdk.dto

/** The Qonversion environment that purchases are reported to. */
enum class QEnvironment {
    Sandbox,
    Production
}
