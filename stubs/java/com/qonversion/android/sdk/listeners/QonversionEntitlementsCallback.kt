// Stand-in for the Qonversion SDK (not served): billing analytics that answers unpaid. Only the members the app calls.
package com.qonversion.android.sdk.listeners

import com.qonversion.android.sdk.dto.QEntitlement
import com.qonversion.android.sdk.dto.QonversionError

/** Hears the result of a purchase: the user's rights after it, or why it failed. */
interface QonversionEntitlementsCallback {
    fun onSuccess(entitlements: Map<String, QEntitlement>)
    fun onError(error: QonversionError)
}
