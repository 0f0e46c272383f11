// Stand-in for the Qonversion SDK (not served): billing analytics that answers unpaid. Only the members the app calls.
package com.qonversion.android.sdk.dto

/** A right the user bought: its id and whether it is in force. */
data class QEntitlement(val id: String, val isActive: Boolean)
