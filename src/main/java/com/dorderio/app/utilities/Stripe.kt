package com.dorderio.app.utilities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import com.dorderio.app.Dorderio
import com.dorderio.app.network.Api
import com.dorderio.app.network.PaymentRepository
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.resString
import com.dorderio.core.util.AlertUtils
import com.dorderio.core.util.logError
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import com.stripe.android.model.SetupIntent
import com.stripe.android.model.Token
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.math.BigDecimal
import java.util.Currency

/**
 * A screen that sells one product by card through Stripe's payment sheet: it asks the back-end for
 * a setup intent, shows the sheet, and hands the card taken to the purchase; what it shows and logs
 * along the way goes through the members here.
 */
interface Stripe {
    companion object {
        /** The publishable key of the seller's Stripe account: the configuration's "stripe_publishable_key". */
        val publishableKey: String get() = Dorderio.appConfig?.optString("stripe_publishable_key").orEmpty()
    }

    /** The screen's payment sheet; set up while the screen is created. */
    var wrapper: StripePayment.StripeWrapper

    /** The activity that shows the screen; null while it has none. */
    fun getActivity(): ToolbarActivity? = this as? ToolbarActivity

    fun getBillingDetails(): PaymentSheet.BillingDetails?

    fun getAddressDetails(): AddressDetails?

    /** Whether Google Pay can pay here. */
    fun isGoogleAvailable(): Boolean

    /** The purchase flow's name, for analytics. */
    fun getFlow(): String

    /** Called once the purchase ended, paid or not. */
    fun onPurchaseResult(success: Boolean)

    fun logPurchaseAttempt(success: Boolean, product: String, reason: String, price: Double?, country: String?) =
        Analytics.trackPurchase(success, getFlow(), product, price ?: -1.0, country ?: "USD", reason)

    fun logPaymentEvent()

    fun logPurchaseEvent(product: String, reason: String, price: Double?, country: String?) =
        Analytics.trackCheckout(getFlow(), product, price ?: -1.0, country ?: "USD", reason)

    fun onPaymentStarted() {}

    /** The card could not be taken. */
    fun onPaymentError() {}

    fun onPaymentRetry() {}

    fun showMessage(message: String, isError: Boolean = false) {
        getActivity()?.toast(message.ifEmpty { resString(R.string.something_went_wrong) })
    }

    /** Logs that [errorSource] failed with [error] on the purchase [joParams], and tells the user. */
    fun reportError(errorSource: String, error: String, joParams: JSONObject?) {
        logError(Exception("$errorSource payment error: $error ${joParams ?: ""}"))
        showMessage(error, true)
    }

    /** Lets the user pay by card. */
    fun showPaymentSheet()

    /**
     * Asks the back-end for a setup intent for [product] at [price] in [currency] and shows the card
     * sheet; once the card is taken, [pay] pays with it.
     */
    fun startPaymentFlow(product: String, reason: String, price: Double, currency: String, pay: suspend (SetupIntent) -> Unit) {
        val activity = getActivity() ?: return
        onPaymentStarted()
        logPurchaseEvent(product, reason, price, currency)
        activity.lifecycleScope.launch {
            val params = JSONObject().put("product", product).put("reason", reason).put("amount", price).put("currency", currency)
            val secret = Dorderio.paymentRepository.createSetupIntent(params)
                ?: return@launch reportError("setup_intent", resString(R.string.something_went_wrong), params)
            wrapper.present(secret, getBillingDetails(), getAddressDetails()) { result ->
                when (result) {
                    is PaymentSheetResult.Completed -> activity.lifecycleScope.launch { pay(SetupIntent(null, secret, null)) }
                    is PaymentSheetResult.Canceled -> onPurchaseResult(false)
                    is PaymentSheetResult.Failed -> {
                        onPaymentError()
                        onPurchaseResult(false)
                        showMessage(result.error.message.orEmpty(), true)
                    }
                }
            }
        }
    }

    fun getStripe(key: String): com.stripe.android.Stripe? = getActivity()?.let { com.stripe.android.Stripe(it, key) }

    /** Takes the screen's progress down. */
    fun hideProgress() {
        getActivity()?.dismissProgress()
    }

    /** Keeps what the card entry needs across a recreation of the screen. */
    fun saveCardState(outState: Bundle) {}

    /** Marks a payment as running ([processing]) or ended. */
    fun setProcessing(processing: Boolean)

    /** The back-end offers no Google Pay for this account. */
    fun handleGooglePayUnavailable(activity: ToolbarActivity?)

    /** Logs that a payment through [source] failed with [message], with the request or answer [details]. */
    fun logFailure(source: String, message: String, details: JSONObject?) =
        logError(Exception("$source payment failure: $message ${details ?: ""}"))

    /** The ISO 4217 code of the currency that [getAmount] is in; null when unknown. */
    fun getCurrencyCode(): String?

    /** The price to pay; null when unknown. */
    fun getAmount(): Double?

    /** The view that shows a payment going on; null for none. */
    fun getPaymentView(): View?

    fun hidePaymentProgress()

    /** Whether a card can be entered here at all (Google Pay hands a card too). */
    val isCardEntryEnabled: Boolean

    /** Google Pay gave the card [token] to pay with. */
    fun onSuccess(token: Token)
}

/** True once the activity is finishing or gone. */
fun Activity.isClosing(): Boolean = isFinishing || isDestroyed

/** The payments of the account, as the payment screens share them. */
val Dorderio.Companion.sharedPaymentRepository: PaymentRepository get() = Dorderio.paymentRepository

/** The back-end's API client. */
fun Dorderio.Companion.api(): Api = Dorderio.expensesRepository.api.api

/** Whether the back-end lets this account pay with Google Pay: its configuration's "google_pay_enabled". */
suspend fun Api.isGooglePayAvailable(): Boolean = fetchConfig().result.optBoolean("google_pay_enabled")

/** Hands the session to the web pages that the activity shows, so they know of a purchase; [flush] writes it at once. */
fun Activity.updateCookies(flush: Boolean) {
    val token = authToken ?: return
    CookieManager.getInstance().setCookie(ApiUrls.baseUrl, "auth_token=$token")
    if (flush) CookieManager.getInstance().flush()
}

/** Tells the user that the credits were bought. */
fun Activity.showCreditsSuccess() = toast(resString(R.string.credits_purchased))

/** Asks whether the failed payment is left as it is ([onResult] true) or support is contacted (false). */
fun Activity?.showRetryDialog(onResult: (Boolean) -> Unit) {
    this ?: return
    AlertUtils.show(AlertUtils.alert(this, R.string.something_went_wrong, null) {
        positiveButton(android.R.string.ok) { onResult(true) }
        negativeButton(getString(R.string.contact_s, AppConfig.contactEmail())) { onResult(false) }
    })
}

/** Offers to write to support about the failed payment; [onContact] runs when the user wants to. */
fun Activity.showSupportWithRetry(onContact: () -> Unit) {
    AlertUtils.show(AlertUtils.alert(this, R.string.payment_failed_contact_support, null) {
        positiveButton(getString(R.string.contact_s, AppConfig.contactEmail())) { onContact() }
        negativeButton(android.R.string.cancel) { }
    })
}

/** Writes to support about [support]; with [data], [addData] puts the details in. */
fun Activity.showSupport(support: Support, data: Boolean, addData: (JSONObject) -> Unit) =
    contactSupport(support, attachDetails = data, addData = addData)

/** Logs a purchase the way the ad network counts them: its [amount] in [currency], with [params]. */
object FacebookPurchaseLogger {
    fun logPurchase(amount: BigDecimal, currency: Currency, params: Bundle) =
        Analytics.track("fb_mobile_purchase", params.keySet().associateWith { params.get(it) } + mapOf("amount" to amount.toDouble(), "currency" to currency.currencyCode))
}
