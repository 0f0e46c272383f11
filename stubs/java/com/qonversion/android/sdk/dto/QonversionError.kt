// Stand-in for the Qonversion SDK (not served): billing analytics that answers unpaid. Only the members the app calls.
package com.qonversion.android.sdk.dto

/** Why a Qonversion call failed. */
enum class QonversionErrorCode {
    BillingUnavailable,
    CanceledPurchase
}

/** A failed Qonversion call: its [code] and a message. */
class QonversionError(val code: QonversionErrorCode, val additionalMessage: String = "") {
    val description: String get() = "$code: $additionalMessage"
}
