package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.Asset
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.PaymentMethod
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.resString
import com.dorderio.core.util.toKey
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import com.stripe.android.Stripe
import com.stripe.android.model.SetupIntent
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * A screen that sells the licences of paid media ([licenseables]) by card through Stripe. The
 * back-end checks each payment and grants the licences; the screen itself never grants any.
 */
interface LicensePayment : StripePayment {
    /** The product name of the licences sold here, for analytics. */
    var productVar: String

    /** The items still to license. */
    var licenseables: MutableList<Licenseable>

    /** The items licensed here so far. */
    var licensed: List<Licenseable>

    /** The price of the licences to pay. */
    var amount: Double

    /** The assets licensed before this payment. */
    var previouslyLicensedAssets: List<Asset>

    /** True while a payment runs. */
    var isProcessing: Boolean

    val progressView: View?

    /** The licence id of the item picked. */
    var selectedLicenseId: String

    fun onPaymentCancelled()

    fun onPaymentDismissed()

    fun onPaymentFinished()

    /** The currency of [amount], as an ISO 4217 code. */
    fun getCurrency(): String

    /** Where the payment comes from, sent with it. */
    fun getPaymentSource(): String

    fun canCancelPayment(): Boolean

    /** The activity that shows the screen; null while it has none. */
    val toolbarActivity: ToolbarActivity?

    /** The payer's details that the card sheet starts with; null for none. */
    fun getBillingDetails(): PaymentSheet.BillingDetails?

    fun isIdle(): Boolean

    /** Handles the back-end's answer [apiResponse] to a payment; true when it was handled. */
    fun handlePaymentResponse(stripeId: JSONObject?, apiResponse: JSONObject): Boolean

    /** The items that the screen lists. */
    fun getCachedItems(): List<Licenseable>

    fun getTitle(): String = resString(R.string.confirm_and_pay)

    /** The price of the items still to license; null when one of them has no price in money. */
    fun getPrice(): Double? = licenseables.map { priceOf(it) ?: return null }.sum()

    fun getLicenseCount(): Int = licenseables.size

    /** The user's session token, which the back-end needs to tie the payment to the account. */
    fun getPaymentToken(): String? = authToken

    fun getAnalyticsSource(): String = getPaymentSource()

    /** Whether a payment can start now. */
    fun isPaymentEnabled(): Boolean = !isProcessing && isIdle() && licenseables.isNotEmpty()

    fun onCreate(savedInstanceState: Bundle?) {
        productVar = "license"
        licensed = emptyList()
        previouslyLicensedAssets = emptyList()
        selectedLicenseId = licenseables.firstOrNull()?.licenseId.orEmpty()
        amount = getPrice() ?: 0.0
        onCreate()
    }

    /** Starts listening to the commands that concern the payment. */
    fun onCreate() = registerForEvents(this)

    fun onCreateSavedState(savedInstanceState: Bundle?) {
        savedInstanceState?.getString(KEY_SELECTED_LICENSE)?.let { selectedLicenseId = it }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_SELECTED_LICENSE, selectedLicenseId)
    }

    fun onDestroy() = unregisterFromEvents(this)

    /** Sets up the card sheet; needs the host activity. */
    fun initStripe() {
        toolbarActivity?.let { wrapper = StripePayment.StripeWrapper(it) }
    }

    fun createStripe(publicKey: String): Stripe? = toolbarActivity?.let { Stripe(it, publicKey) }

    /** Picks the item [id]; a plain tap also starts paying for the items. */
    fun onLicenseSelected(id: String, longPress: Boolean) {
        selectedLicenseId = id
        if (!longPress && isPaymentEnabled()) startLicensePayment()
    }

    /** After [licenseables] changed: the price follows, and the list is kept for recreation. */
    fun onLicenseablesChanged(licenseables: List<Licenseable>) {
        amount = getPrice() ?: 0.0
        saveLicenseablesArgument()
    }

    /** Keeps the items still to license for a recreated screen. */
    fun saveLicenseablesArgument() {}

    /** The licence [licenseId] was granted; screens that list owned licences reload. */
    fun onLicenseGranted(licenseId: String, fromOnLicensed: Boolean) {
        amount = getPrice() ?: 0.0
        if (!fromOnLicensed) CommandEvent("cmdNotifyOwnedLicensesChanged", licenseId).post()
    }

    fun onPaymentStarted() {
        isProcessing = true
        setProgressVisible(true)
        onProductPaymentStart()
    }

    fun onProductPaymentStart() =
        Analytics.trackCheckout(getAnalyticsSource(), productVar, amount, getCurrency(), getPaymentSource())

    fun onProductPaymentEnd() = Analytics.track("Payment ended", mapOf("source" to getAnalyticsSource()))

    fun setProgressVisible(visible: Boolean) {
        progressView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Ends the running payment, whatever its outcome. */
    fun finishPayment() {
        isProcessing = false
        setProgressVisible(false)
        onProductPaymentEnd()
        onPaymentFinished()
    }

    fun onPaymentFailure(errorCode: String, errorMsg: String, price: Double?, currency: String?) {
        finishPayment()
        Analytics.trackPurchase(false, getAnalyticsSource(), productVar, price ?: -1.0, currency ?: "USD", errorCode)
        toolbarActivity?.toast(errorMsg.ifEmpty { resString(R.string.something_went_wrong) })
    }

    fun onPurchaseComplete(newUser: Boolean, response: String, errorMsg: String, price: Double?, currency: String?) {
        Analytics.trackPurchase(true, getAnalyticsSource(), productVar, price ?: -1.0, currency ?: "USD", getPaymentSource())
        CommandEvent("cmdNotifyPaymentSuccessful", productVar, 0, response).post()
        toolbarActivity?.let { if (newUser) refreshAccount(it.lifecycleScope) }
    }

    /** The licences were granted and their [assets] downloaded; with [close], nothing is left to pay. */
    fun onAssetsDownloadSuccess(
        assetsByLicenseId: Map<String, Collection<Asset>>,
        assets: List<Asset>,
        joParams: JSONObject,
        close: Boolean
    ) {
        if (!close) previouslyLicensedAssets = previouslyLicensedAssets + assets
    }

    /** Offers the business plan, under which the items need no licence of their own. */
    fun startBusinessUpsell() = toolbarActivity.openUpgrade("Business upsell")

    fun onEventMainThread(event: CommandEvent) {
        if (event.command == "cmdNotifyPaymentDismissed" && isProcessing) {
            finishPayment()
            onPaymentDismissed()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A workspace set up from the business upsell may include the items now
        if (requestCode == REQUEST_CREATE_WORKSPACE && resultCode == Activity.RESULT_OK)
            toolbarActivity?.let { refreshAccount(it.lifecycleScope) }
    }

    /** Asks the back-end for a setup intent and lets the user pay for [licenseables] by card. */
    private fun startLicensePayment() {
        val activity = toolbarActivity ?: return
        val price = getPrice() ?: return
        val params = JSONObject()
            .put("licenses", JSONArray(licenseables.map { it.joPurchase ?: JSONObject().put("license_id", it.licenseId) }))
            .put("source", getPaymentSource())
            .put("currency", getCurrency())
            .put("amount", price)
        onPaymentStarted()
        activity.lifecycleScope.launch {
            val secret = Dorderio.paymentRepository.createSetupIntent(params)
            if (secret == null) return@launch onPaymentFailure("setup_intent", "", price, getCurrency())
            confirmPayment(secret, params.toString(), price, getPaymentToken().orEmpty()) { intent ->
                processPayment(intent, params, PaymentMethod.CARD, false, true)
            }
        }
    }

    /** Shows the card sheet for the setup intent [clientSecret]; once the card is taken, [handlePayment] pays. */
    fun confirmPayment(clientSecret: String, parameters: String, price: Double, token: String, handlePayment: suspend (SetupIntent) -> Unit) {
        wrapper.present(clientSecret, getBillingDetails(), getShippingDetails()) { result ->
            when (result) {
                is PaymentSheetResult.Completed -> toolbarActivity?.lifecycleScope?.launch {
                    handlePayment(SetupIntent(null, clientSecret, null))
                }
                is PaymentSheetResult.Canceled -> {
                    finishPayment()
                    onPaymentCancelled()
                }
                is PaymentSheetResult.Failed -> onPaymentFailure("stripe", result.error.message.orEmpty(), price, getCurrency())
            }
        }
    }

    /** Sends the setup intent [intent] to the back-end, which charges the card it saved. */
    suspend fun confirmSetupIntent(intent: SetupIntent, token: String) =
        Dorderio.paymentRepository.sendPurchase(
            JSONObject().put("setup_intent", intent.id).put("client_secret", intent.clientSecret).put("token", token)
        )

    /**
     * Sends the payment [parameters] to the back-end, with the card's [setupIntent] when there is one;
     * [markUsageAsApplied] has the back-end count the licences as used, [sendCredentials] adds the session token.
     */
    suspend fun processPayment(
        setupIntent: SetupIntent?,
        parameters: JSONObject,
        paymentMethod: PaymentMethod,
        markUsageAsApplied: Boolean,
        sendCredentials: Boolean
    ) {
        val params = JSONObject(parameters.toString())
            .put("method", paymentMethod.name.lowercase())
            .put("mark_usage_applied", markUsageAsApplied)
        setupIntent?.let { params.put("setup_intent", it.id).put("client_secret", it.clientSecret) }
        if (sendCredentials) params.put("token", getPaymentToken())
        val result = Dorderio.paymentRepository.sendPurchase(params)
        val response = result.result as? JSONObject
        if (!result.isSuccess || response == null) {
            val message = response?.optString("message") ?: result.result as? String ?: ""
            return onPaymentFailure(result.status.toString(), message, amount, getCurrency())
        }
        val stripeId = setupIntent?.id?.let { JSONObject().put("id", it) }
        if (handlePaymentResponse(stripeId, response))
            onPurchaseComplete(false, response.toString(), "", amount, getCurrency())
    }

    /** The back-end answered a payment intent with [response]. */
    fun onPaymentIntentResult(response: String, method: String, parameters: JSONObject?) {
        val joResponse = runCatching { JSONObject(response) }.getOrNull()
            ?: return onPaymentFailure(method, response, amount, getCurrency())
        handlePaymentResponse(parameters, joResponse)
    }

    /**
     * Reads the licences that the back-end granted ("licenses": their ids; "assets": the downloaded
     * items, each with its "asset_type") and hands them on.
     */
    fun processPaymentResponse(stripeId: JSONObject?, apiResponse: JSONObject) {
        val granted = apiResponse.optJSONArray("licenses")?.let { ja -> (0 until ja.length()).map { ja.optString(it) } }.orEmpty()
        val assetsByLicenseId = mutableMapOf<String, MutableList<Asset>>()
        apiResponse.optJSONArray("assets")?.let { ja ->
            for (i in 0 until ja.length()) {
                val joAsset = ja.optJSONObject(i) ?: continue
                val type = BrandKitAssetType.values().find { toKey(it) == joAsset.optString("asset_type") } ?: continue
                val asset = type.createAsset(joAsset, false) ?: continue
                assetsByLicenseId.getOrPut(joAsset.optString("license_id")) { mutableListOf() } += asset
            }
        }
        val licensedNow = getCachedItems().filter { it.licenseId in granted }
        licensed = licensed + licensedNow
        granted.forEach { onLicenseGranted(it, false) }
        val assets = assetsByLicenseId.values.flatten()
        onAssetsDownloadSuccess(assetsByLicenseId, assets, stripeId ?: JSONObject(), licenseables.isEmpty())
    }
}

/** The request code of the workspace setup that the business upsell starts. */
private const val REQUEST_CREATE_WORKSPACE = 9201

private const val KEY_SELECTED_LICENSE = "selectedLicenseId"

/** The price of [item] in money, read from its price code ("$2.99", "2.99"); null for a price in credits or none. */
private fun priceOf(item: Licenseable): Double? {
    val code = item.priceCodeOrCredits ?: return null
    if (code.all { it.isDigit() }) return null
    return code.filter { it.isDigit() || it == '.' }.toDoubleOrNull()
}
