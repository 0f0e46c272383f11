/*
 * Connects a priced product to a Stripe setup-intent payment and handles what the server answers,
 * as default methods on top of the Stripe interface. showPaymentSheet reads price and currency,
 * starts the payment flow and passes the resulting setup intent to payWithSetupIntent.
 * processPayment sends the purchase to the shared payment repository on the IO dispatcher. It then
 * sorts the result into success, a shown message, a reported error or a retry dialog. A declined
 * retry can lead to a support request that carries the request parameters and the response.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.core.os.bundleOf
import com.solrelix.dorderio.R
import com.dorderio.app.Dorderio
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.errorMessageOf
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.preferences
import com.dorderio.core.base.put
import com.dorderio.core.base.resString
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.setVisibilityOf
import com.dorderio.core.util.setupIntentId
import com.stripe.android.Stripe
import com.stripe.android.model.SetupIntent
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.math.BigDecimal
import java.util.Currency

/**
 * Implementers supply the product data, the progress bar and response verification; most inherited
 * Stripe members are overridden only to call the inherited default.
 */
interface ProductPayment : com.dorderio.app.utilities.Stripe {
    /**
     * Null means no price is known: showPaymentSheet then does nothing and analytics record -1.0.
     */
    fun getPrice(): Double?

    fun getProduct(): String

    /**
     * Null falls back to "USD" in analytics and stops showPaymentSheet from starting a flow.
     */
    fun getCurrency(): String?

    fun getReason(): String

    /**
     * Receives the setup intent from startPaymentFlow, plus the currency that showPaymentSheet has
     * already checked is non-null.
     */
    suspend fun payWithSetupIntent(setupIntent: SetupIntent, currency: String)

    /**
     * Called with true on verified success and with false on each handled failure; the early
     * return for a missing setup intent never calls it.
     */
    fun onPaymentFinished(success: Boolean)

    /**
     * Success also needs a status below 300; the response passed in is null when the result is not
     * a JSONObject.
     */
    fun verifyResponse(joResponse: JSONObject?, joParams: JSONObject): Boolean

    /**
     * Nullable, so every visibility change on it does nothing when there is no bar.
     */
    val progressBar: View?

    override fun getActivity(): ToolbarActivity? = super.getActivity()

    /**
     * Defaults: no prefilled billing or address details, and Google Pay reported as unavailable.
     */
    override fun getBillingDetails(): PaymentSheet.BillingDetails? = null

    override fun getAddressDetails(): AddressDetails? = null

    override fun isGoogleAvailable(): Boolean = false

    /**
     * Only a successful purchase stores the purchase flag and refreshes cookies; analytics are
     * tracked for both outcomes.
     */
    override fun onPurchaseResult(success: Boolean) {
        if (success) {
            preferences().put("prefsKeyMadePurchase", true)
            getActivity()?.updateCookies(true)
        }

        val flow = getFlow()
        val product = getProduct()
        // -1.0 marks an unknown price, so the check below keeps unknown or zero prices out of the
        // Facebook purchase log.
        val price = getPrice() ?: -1.0
        val currency = getCurrency() ?: "USD"
        val reason = getReason()

        Analytics.trackPurchase(success, flow, product, price, currency, reason)

        if (success && price > 0.0) {
            // valueOf uses the double's decimal string, so 9.99 becomes exactly 9.99 rather than
            // its binary expansion.
            val amount = BigDecimal.valueOf(price)
            // Needs a valid ISO 4217 code such as "USD"; an unknown code makes getInstance throw.
            val currencyObject = Currency.getInstance(currency)
            val params = bundleOf(
                "flow" to flow,
                "product" to product,
                "reason" to reason
            )
            FacebookPurchaseLogger.logPurchase(amount, currencyObject, params)
        }
    }

    override fun logPurchaseAttempt(
        success: Boolean,
        product: String,
        reason: String,
        price: Double?,
        country: String?
    ) = super.logPurchaseAttempt(success, product, reason, price, country)

    /**
     * Uses the same -1.0 and "USD" fallbacks as onPurchaseResult, so checkout and purchase events
     * carry matching values.
     */
    override fun logPaymentEvent() {
        Analytics.trackCheckout(
            getFlow(),
            getProduct(),
            getPrice() ?: -1.0,
            getCurrency() ?: "USD",
            getReason()
        )
    }

    override fun logPurchaseEvent(product: String, reason: String, price: Double?, country: String?) =
        super.logPurchaseEvent(product, reason, price, country)

    override fun onPaymentStarted() = super.onPaymentStarted()

    /**
     * Empty default hooks that implementers can override to react to a reset or a dismissed sheet.
     */
    fun onPaymentReset() = Unit

    override fun onPaymentError() = super.onPaymentError()

    override fun onPaymentRetry() = super.onPaymentRetry()

    fun onPaymentDismissed() {
    }

    /**
     * A null setup intent is accepted only when paying only with credits. The failure checks run
     * in this order: unauthorized, 400 with a text body, JSON message, any other string, then the
     * retry dialog.
     */
    suspend fun processPayment(
        setupIntent: SetupIntent?,
        joParams: JSONObject,
        method: PaymentMethod = PaymentMethod.CARD,
        payingWithCredits: Boolean = false,
        payingOnlyWithCredits: Boolean = false
    ) {
        withContext(ioDispatcher()) {
            if (setupIntent == null && !payingOnlyWithCredits) {
                return@withContext
            }

            if (progressBar?.visibility != View.VISIBLE) {
                progressBar?.setVisibilityOf(View.VISIBLE)
            }

            // Example: a null intent with payingOnlyWithCredits true sends joParams through
            // sendPurchase; otherwise confirmSetupIntent receives both the intent and joParams.
            val result = if (setupIntent == null) {
                Dorderio.sharedPaymentRepository.sendPurchase(joParams)
            } else {
                Dorderio.sharedPaymentRepository.confirmSetupIntent(setupIntent, joParams)
            }

            // The bar is hidden before any branch, so each outcome starts with it gone.
            progressBar?.setVisibilityOf(View.GONE)

            // Both checks are needed: a status of 200 whose response verifyResponse rejects falls
            // through to the failure checks.
            if (result.status < 300 && verifyResponse(result.result as? JSONObject, joParams)) {
                logInfo("jsonResult: ${result.result}")

                onPaymentFinished(true)

                // Posted after onPaymentFinished(true), with the product, the status, the request
                // params as text and the raw response.
                CommandEvent(
                    "cmdNotifyPaymentSuccessful",
                    getProduct(),
                    result.status,
                    joParams.toString(),
                    result.result
                ).post()

                if (payingWithCredits) {
                    getActivity()?.showCreditsSuccess()
                }

                return@withContext
            }

            // An unauthorized result shows a connection message instead of the server's body.
            if (result.isUnauthorized) {
                onPaymentFinished(false)
                hideProgress()
                showMessage(resString(R.string.please_check_your_connection))
                return@withContext
            }

            // Example: status 400 with body "\"Card declined\"" shows Card declined as an error; a
            // body of "\"\"" is empty once the quotes are removed, so it falls through.
            if ((result.status == 400) && (result.result as? String)?.replace("\"", "")?.isNotEmpty() == true) {
                val error = Exception(
                    "Process $method payment failed for ${setupIntent?.setupIntentId}, status ${result.status} ${result.result}"
                )
                logThrowable(error)

                onPaymentFinished(false)
                hideProgress()

                showMessage((result.result as String).removeSurrounding("\""), true)
                return@withContext
            }

            // The JSON "message" reaches the user only for status 400; any other status sends it
            // to reportError with source "stripe".
            if ((result.result as? JSONObject)?.has("message") == true) {
                val error = Exception(
                    "Process $method payment failed for ${setupIntent?.setupIntentId}, status ${result.status} ${result.result}"
                )
                logThrowable(error)

                onPaymentFinished(false)
                hideProgress()

                val errorMessage = (result.result as JSONObject).getString("message")
                if (result.status == 400) {
                    showMessage(errorMessage, true)
                } else {
                    reportError("stripe", errorMessage, joParams)
                }
                return@withContext
            }

            // Any remaining string body is reported, not shown, whatever the status.
            if (result.result is String) {
                val error = Exception(
                    "Process $method payment failed for ${setupIntent?.setupIntentId}, status ${result.status} ${result.result}"
                )
                logThrowable(error)

                onPaymentFinished(false)
                hideProgress()
                reportError("stripe", (result.result as String).removeSurrounding("\""), joParams)
                return@withContext
            }

            // Unknown failure: let the user decide whether to contact support
            getActivity()?.showRetryDialog { confirmed ->
                onPaymentResultCallback(method, setupIntent, result, this@ProductPayment, joParams, confirmed)
            }
        }
    }

    override fun showMessage(message: String, isError: Boolean) = super.showMessage(message, isError)

    override fun reportError(errorSource: String, error: String, joParams: JSONObject?) =
        super.reportError(errorSource, error, joParams)

    /**
     * Returns without starting a flow when price or currency is missing; the lambda captures the
     * non-null currency.
     */
    override fun showPaymentSheet() {
        val price = getPrice()
        val currency = getCurrency()
        if (price == null || currency == null) return

        startPaymentFlow(
            getProduct(),
            getReason(),
            price,
            currency
        ) { setupIntent -> payWithSetupIntent(setupIntent, currency) }
    }

    override fun startPaymentFlow(
        product: String,
        reason: String,
        price: Double,
        currency: String,
        pay: suspend (SetupIntent) -> Unit
    ) = super.startPaymentFlow(product, reason, price, currency, pay)

    override fun getStripe(key: String): Stripe? = super.getStripe(key)

    /**
     * fragment is the same instance as this@ProductPayment. When the dialog reports false, the
     * failure is logged and a support screen with retry is offered; when it reports true, the
     * payment is only marked failed and the progress hidden.
     */
    private fun onPaymentResultCallback(
        method: PaymentMethod,
        setupIntent: SetupIntent?,
        result: ApiResult<*>,
        fragment: ProductPayment,
        joParams: JSONObject,
        confirmedSupport: Boolean
    ) {
        if (!confirmedSupport) {
            val error = Exception(
                "Process $method payment failed for ${setupIntent?.setupIntentId}, status ${result.status} ${errorMessageOf(result.result)}"
            )
            logThrowable(error)

            fragment.onPaymentFinished(false)
            fragment.hideProgress()
            fragment.getActivity()?.showSupportWithRetry {
                onSupportRequest(fragment, joParams, result)
            }
            return
        }

        fragment.onPaymentFinished(false)
        fragment.hideProgress()
    }

    /**
     * Opens purchase support with data requested; the data object is filled in by
     * onSupportDataReady.
     */
    private fun onSupportRequest(fragment: ProductPayment, joParams: JSONObject, result: ApiResult<*>) {
        fragment.getActivity()?.showSupport(Support.PURCHASE, data = true) { data ->
            onSupportDataReady(joParams, result, data)
        }
    }

    /**
     * Adds the reason, the request params and the HTTP status; the response is attached only when
     * it is a JSONObject, so string bodies are left out.
     */
    private fun onSupportDataReady(joParams: JSONObject, result: ApiResult<*>, data: JSONObject) {
        data.put("reason", "payment_issue").put("data", joParams).put("http_status", result.status)
        val response = result.result
        if (response is JSONObject) {
            data.put("response", response)
        }
    }
}
