/*
 * Adds Google Pay to a payment screen built on the Stripe interface: it checks whether Google Pay
 * can be used, opens the payment sheet and turns the returned data into a Stripe Token.
 * initGooglePay has to run first, since it creates the PaymentsClient that the other steps read
 * through getClientHolder, and it either checks readiness or calls onGooglePayAvailable.
 * loadPaymentData opens the sheet under request code 4123, and the activity must pass its results
 * to onActivityResult, which calls onSuccess or reports the cancel or failure. The availability
 * flag, which the implementer keeps, survives recreation through saveCardState.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.solrelix.dorderio.R
import com.dorderio.app.AppFlags
import com.dorderio.app.Dorderio
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.iToastRes
import com.dorderio.core.util.intentJson
import com.dorderio.core.util.launchCoroutine
import com.dorderio.core.util.logError
import com.dorderio.core.util.logMessage
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.lowerCase
import com.dorderio.core.util.updateVisibility
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.stripe.android.GooglePayConfig
import com.stripe.android.GooglePayJsonFactory
import com.stripe.android.PaymentConfiguration
import com.stripe.android.model.Token

import java.util.Currency
import java.util.concurrent.CancellationException

import kotlin.math.pow
import kotlin.math.roundToInt

import org.json.JSONObject

interface GooglePay : Stripe {
    companion object GooglePayHelper {
        /**
         * Cached across screens and rebuilt only after init switches to another merchant id.
         */
        private var jsonFactory: GooglePayJsonFactory? = null

        private var merchantId: String? = null

        /**
         * The payment configuration is set on every call, but the cached factory is dropped only
         * when the merchant id changes, so the next getJsonFactory builds one for the new id.
         */
        fun init(context: Context, merchantId: String) {
            PaymentConfiguration.init(context, merchantId)

            if (merchantId != GooglePayHelper.merchantId) {
                GooglePayHelper.merchantId = merchantId
                jsonFactory = null
            }
        }

        /**
         * Built on first use from the merchant id, or from Stripe.publishableKey when init has set
         * none, with JCB cards allowed.
         */
        fun getJsonFactory(): GooglePayJsonFactory {
            if (jsonFactory == null)
                jsonFactory = GooglePayJsonFactory(
                    googlePayConfig = GooglePayConfig(merchantId ?: Stripe.publishableKey),
                    isJcbEnabled = true
                )

            return jsonFactory!!
        }
    }

    /**
     * Wraps the PaymentsClient so that implementers can store it through setClientHolder.
     */
    class ClientHolder(val client: PaymentsClient)

    fun setClientHolder(clientHolder: ClientHolder)

    fun getClientHolder(): ClientHolder

    /**
     * Null means availability is not known yet and must be checked; true or false is a settled
     * answer.
     */
    fun getGooglePayAvailable(): Boolean?

    fun setGooglePayAvailable(value: Boolean?)

    /**
     * Asks the back-end first and, only if the back-end allows Google Pay, asks the PaymentsClient
     * whether the device is ready to pay. Dismissing the progress dialog resets processing. A
     * ready answer needs a successful task with result true. The complete listener also runs for
     * failed and canceled tasks, so those set the flag to false too, and a failure is also logged
     * with the request JSON.
     */
    private fun checkGooglePayAvailable(activity: ToolbarActivity) {
        activity.showProgress(R.string.loading)
        activity.dialog?.setOnDismissListener { setProcessing(false) }

        activity.lifecycleScope.launchCoroutine {
            val available = Dorderio.api().isGooglePayAvailable()

            if (!available) {
                handleGooglePayUnavailable(getActivity())
                return@launchCoroutine
            }

            val factory = GooglePayHelper.getJsonFactory()
            val joData = factory.createIsReadyToPayRequest(
                billingAddressParameters = GooglePayJsonFactory.BillingAddressParameters(
                    isRequired = false,
                    format = GooglePayJsonFactory.BillingAddressParameters.Format.Full,
                    isPhoneNumberRequired = false
                )
            )
            val data = joData.toString()

            logMessage("Google Pay isReadyToPay: $data")

            getClientHolder().client.isReadyToPay(IsReadyToPayRequest.fromJson(data)).also { task ->
                task.addOnCompleteListener { completedTask ->
                    val isAvailable = completedTask.isSuccessful && completedTask.result == true
                    setGooglePayAvailable(isAvailable)
                    if (isAvailable)
                        onGooglePayAvailable()
                }
                task.addOnFailureListener { e ->
                    logFailure("google_pay", e.message ?: e::class.java.simpleName, joData)
                }
                task.addOnCanceledListener { setGooglePayAvailable(false) }
            }
        }
    }

    /**
     * Does nothing without an activity. Opens the payment sheet for the current amount in the
     * screen's currency, or in USD when none is set; the outcome arrives in onActivityResult under
     * request code 4123.
     */
    fun loadPaymentData(transactionId: String?, countryCode: String?) {
        getActivity()?.let { activity ->
            val currencyCode = getCurrencyCode() ?: "USD"

            hidePaymentProgress()
            getPaymentView()?.let { updateVisibility(View.VISIBLE, it) }

            val factory = GooglePayHelper.getJsonFactory()
            // The price is sent in minor units: the amount times ten to the power of the
            // currency's fraction digits, rounded, so 12.34 USD gives 1234 and 500 JPY gives 500.
            val transactionInfo = GooglePayJsonFactory.TransactionInfo(
                currencyCode = currencyCode,
                totalPriceStatus = GooglePayJsonFactory.TransactionInfo.TotalPriceStatus.Final,
                countryCode = countryCode,
                transactionId = transactionId,
                totalPrice = (10.0.pow(Currency.getInstance(currencyCode).defaultFractionDigits) * (getAmount() ?: -1.0)).roundToInt(),
                checkoutOption = GooglePayJsonFactory.TransactionInfo.CheckoutOption.CompleteImmediatePurchase,
            )
            val joData = factory.createPaymentDataRequest(
                transactionInfo = transactionInfo,
                billingAddressParameters = GooglePayJsonFactory.BillingAddressParameters(
                    isRequired = false,
                    format = GooglePayJsonFactory.BillingAddressParameters.Format.Full,
                    isPhoneNumberRequired = false
                ),
                shippingAddressParameters = GooglePayJsonFactory.ShippingAddressParameters(false, emptySet(), false),
                merchantInfo = GooglePayJsonFactory.MerchantInfo(
                    merchantName = "Example Merchant"
                ),
            )

            val data = joData.toString()

            logMessage("Google Pay loadPaymentData: $data")

            val task = getClientHolder().client.loadPaymentData(
                PaymentDataRequest.fromJson(data)
            )

            // The sheet is not launched on a destroyed activity.
            if (!activity.isDestroyed)
                AutoResolveHelper.resolveTask(task, activity, 4123)
        }
    }

    /**
     * Must run before the other methods, because it creates the client they use. The flag is false
     * when card entry is off, is taken from the saved state when present, and is otherwise null.
     */
    fun initGooglePay(savedInstanceState: Bundle?, activity: ToolbarActivity) {
        setGooglePayAvailable(
            if (!isCardEntryEnabled)
                false
            else if (savedInstanceState?.containsKey("SUPPORTS_GOOGLE_PAY") == true)
                savedInstanceState.getBoolean("SUPPORTS_GOOGLE_PAY")
            else
                null
        )

        // The production wallet environment is used for release builds or the production server,
        // and the test environment otherwise.
        setClientHolder(
            ClientHolder(
                Wallet.getPaymentsClient(
                    activity,
                    Wallet.WalletOptions.Builder()
                        .setEnvironment(if (AppFlags.isReleaseBuild || AppFlags.isProductionServer) WalletConstants.ENVIRONMENT_PRODUCTION else WalletConstants.ENVIRONMENT_TEST)
                        .build()
                )
            )
        )

        val googlePayAvailable = getGooglePayAvailable()

        // An unknown flag starts a readiness check. A restored true calls onGooglePayAvailable
        // through runDelayed(0L) and logs anything it throws except cancellation. A restored false
        // does nothing.
        if (googlePayAvailable == null)
            checkGooglePayAvailable(activity)
        else if (googlePayAvailable)
            runDelayed(0L) {
                try {
                    onGooglePayAvailable()
                } catch (e: Throwable) {
                    if (e is CancellationException)
                        throw e
                    logThrowable(6, e)
                }
            }
    }

    /**
     * Request code 4124 with RESULT_OK reruns the readiness check; request code 4123 is the
     * payment sheet opened by loadPaymentData.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when {
            requestCode == 4124 && resultCode == Activity.RESULT_OK -> {
                val activity = getActivity() ?: return
                checkGooglePayAvailable(activity)
            }
            requestCode == 4123 ->
                when {
                    resultCode == Activity.RESULT_OK -> {
                        // On success the token is the JSON string at
                        // paymentMethodData.tokenizationData.token, parsed into a Stripe Token; a
                        // missing intent or missing payment data gives a null token.
                        val token = intent?.let { PaymentData.getFromIntent(it) }?.let { paymentData ->
                            try {
                                Token.fromJson(
                                    JSONObject(paymentData.toJson())
                                        .getJSONObject("paymentMethodData")
                                        .getJSONObject("tokenizationData")
                                        .getString("token")
                                        .let(::JSONObject)
                                )
                            } catch (e: Throwable) {
                                // A parse failure hides the payment view and reports the full
                                // payment data, or the intent if that JSON cannot be read either.
                                getPaymentView()?.let { updateVisibility(View.GONE, it) }
                                logError(e)
                                logFailure("google_pay", e.localizedMessage ?: e.message ?: e::class.java.simpleName, try {
                                    JSONObject(paymentData.toJson())
                                } catch (e: Throwable) {
                                    logError(e)
                                    intent?.let { JSONObject().put("intent", intentJson(0, it)) }
                                })
                                // Because let is inline, this return leaves onActivityResult
                                // itself, so neither onSuccess nor the null-token report runs.
                                return
                            }
                        }
                        if (token != null)
                            onSuccess(token)
                        else {
                            getPaymentView()?.let { updateVisibility(View.GONE, it) }
                            val details = intent?.let { JSONObject().put("intent", intentJson(0, it)) }
                            val message = "Intent data missing or invalid on Google Pay success ${details ?: ""}"
                            logError(Exception(message))
                            logFailure("google_pay", message, details)
                        }
                    }
                    resultCode == Activity.RESULT_CANCELED -> {
                        // A user cancel hides the view, ends processing and shows a toast.
                        getPaymentView()?.let { updateVisibility(View.GONE, it) }
                        setProcessing(false)
                        iToastRes(getActivity(), R.string.request_cancelled)
                    }
                    resultCode == 1 -> {
                        // For result code 1 the status is read from the intent and the checks run
                        // in order, so a closing activity only ends processing and nothing is
                        // shown or launched.
                        getPaymentView()?.let { updateVisibility(View.GONE, it) }
                        val status = AutoResolveHelper.getStatusFromIntent(intent)
                        if (getActivity()?.isClosing() == true) {
                            setProcessing(false)
                        } else if (status != null && status.hasResolution()) {
                            // A resolvable status ends processing, logs a warning and starts its
                            // resolution intent.
                            setProcessing(false)
                            logWarning(Exception("Google Pay failed with status ${status.statusCode} - ${status.statusMessage}"))
                            getActivity()?.startIntentSender(status.resolution!!.intentSender, null, 0, 0, 0)
                        } else if (status != null && status.statusCode == CommonStatusCodes.NETWORK_ERROR) {
                            // A network error only logs a warning and asks the user to check the
                            // connection.
                            logWarning(Exception("Google Pay failed with status ${status.statusCode} - ${status.statusMessage}"))
                            iToastRes(getActivity(), R.string.please_check_your_connection)
                        } else if (status != null && status.statusCode == CommonStatusCodes.DEVELOPER_ERROR) {
                            // A developer error is reported under the lower-case name of its
                            // status code.
                            logError(Exception("Google Pay failed with status ${status.statusCode} - ${status.statusMessage}"))
                            logFailure("google_pay", "google_pay_${CommonStatusCodes.getStatusCodeString(status.statusCode).lowerCase}", null)
                        } else if (status != null) {
                            logError(Exception("Google Pay failed with status ${status.statusCode} - ${status.statusMessage}"))
                            logFailure("google_pay", "Google Pay ${status.statusCode} - ${status.statusMessage}", null)
                        } else {
                            // With no status in the intent, the intent itself is reported as the
                            // failure details.
                            val details = intent?.let { JSONObject().put("intent", intentJson(0, it)) }
                            val message = "Intent data missing or invalid on Google Pay failure ${details ?: ""}"
                            logError(Exception(message))
                            logFailure("google_pay", message, details)
                        }
                    }
                }
        }
    }

    override fun saveCardState(outState: Bundle) {
        super.saveCardState(outState)

        // The flag is saved only when it is known; otherwise the key is removed, so a restored
        // screen gets null and checks again.
        val googlePayAvailable = getGooglePayAvailable()
        if (googlePayAvailable != null) {
            outState.putBoolean("SUPPORTS_GOOGLE_PAY", googlePayAvailable)
        } else {
            outState.remove("SUPPORTS_GOOGLE_PAY")
        }
    }

    /**
     * Called once readiness is confirmed, either from the readiness check or from a restored true
     * flag in initGooglePay.
     */
    fun onGooglePayAvailable()
}
