// Stand-in for the Qonversion SDK (not served): billing analytics that answers unpaid. Only the members the app calls.
package com.qonversion.android.sdk.dto

/** What to buy: the Qonversion id of a product. */
data class QPurchaseModel(val productId: String)
