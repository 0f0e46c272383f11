package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.Dorderio
import com.dorderio.app.network.NotificationService

// What the upgrade screens offer, from the account's feature flags ("features", as the back-end
// last sent them) and the app's configuration; each answers "not offered" when nothing is stored.

private fun accountFeature(name: String): Boolean = storedAccount?.optJSONObject("features")?.optBoolean(name) == true

/** True when the PDF tools (convert, merge, import) are open to the account. */
val isPdfToolsEnabled: Boolean get() = canConvertFiles() || canEditPdf()

/** True when the account may schedule posts. */
val isSchedulerEnabled: Boolean get() = accountFeature("function_scheduler")

/** True when the account may make digital business cards. */
val isWalletEnabled: Boolean get() = accountFeature("function_wallet")

/** True when the configuration lets plans be paid by card (its "card_payments", on when unset). */
val isCardPaymentAvailable: Boolean get() = Dorderio.appConfig?.optBoolean("card_payments", true) ?: true

/** True while the configuration's offer ("offer", with its end "expires_at" in epoch ms) runs. */
val isOfferActive: Boolean
    get() = (Dorderio.appConfig?.optJSONObject("offer")?.optLong("expires_at") ?: 0L) > System.currentTimeMillis()

/** Has the service [T] take down the notification of its job on the item [itemId]. */
inline fun <reified T : NotificationService> Context.cancelServiceNotification(itemId: Int) =
    NotificationService.cancelFor(this, T::class.java, itemId.toString())
