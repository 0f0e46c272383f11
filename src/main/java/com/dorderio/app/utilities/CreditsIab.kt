package com.dorderio.app.utilities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Cache
import com.dorderio.app.model.PaymentMethod
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.resString
import com.dorderio.core.util.logError
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.NumberFormat
import java.util.Currency

/**
 * An activity that sells credits: by Google Play billing or by card through Stripe. Each purchase
 * is checked by the back-end, which grants the credits; the screen itself never grants any.
 */
interface CreditsIab : StripePayment, AdapterView.OnItemSelectedListener {
    /** The name of this billing screen in logs and analytics. */
    val iabName: String

    /** The billing connection and fetched products; null before [setUpIab] and after [onDestroy]. */
    var billingState: ProductCache?

    /** The note sent with a card payment. */
    var paymentNote: String

    /** True while a purchase runs. */
    var inProgress: Boolean

    /** The Play purchases of the user, as last fetched. */
    var purchases: List<Purchase>?

    /** The variant of the store products on sale, a segment of their ids; null for the plain ones. */
    var variant: String?

    /** Runs once Play billing answered the connection. */
    var pendingAction: (() -> Unit)?

    /** The currency of the prices shown, as an ISO 4217 code. */
    var currency: String

    /** The plain store ids of the products on sale. */
    val productIds: List<String>

    /** How the user pays. */
    var paymentMethod: PaymentMethod

    /** The store ids of the products on sale, in the current [variant]. */
    val products: List<String>
        get() = productIds.map { variantProductId(it) }

    /** The product that the user picked before the screen was recreated; null when none. */
    var restoredSelection: String?
        get() = billingState?.savedState?.getString(KEY_SELECTION)
        set(value) {
            billingState?.savedState?.putString(KEY_SELECTION, value)
        }

    /** The flow name of purchases here, for analytics. */
    fun purchaseFlow(): String

    /** The payer's details that the card sheet starts with; null for none. */
    fun defaultBillingDetails(): PaymentSheet.BillingDetails?

    /** Extra values sent with a purchase to the back-end; null for none. */
    fun getDeveloperPayload(): Map<String, String>?

    fun isRenewal(): Boolean

    fun isSubscription(): Boolean

    /** The store product that a Play purchase of [product] buys. */
    fun skuDetailsForPurchase(product: String): SkuDetails?

    /** Shows the prices of the products for [paymentMethod]. */
    fun updatePrices(paymentMethod: PaymentMethod)

    /** Called once Play billing answered, so the payment methods that can be used are known. */
    fun onPaymentMethodsLoaded()

    /** Called after a subscription was bought. */
    fun onSubscriptionUpdated()

    /** Called after the user's purchases were fetched again; [refresh] when something was bought. */
    fun onRefresh(refresh: Boolean)

    /** Called when the user cancelled a purchase. */
    fun onPurchaseCancelled()

    /** Called once the back-end checked a purchase and granted what it bought. */
    fun onPurchaseVerified()

    /** Called with the store products that a fetch found. */
    fun onSkuDetailsFetched(details: List<SkuDetails>)

    /** [productId] in the current [variant]: "credits.1.1" in variant "x" is "credits.1.x.1". */
    fun variantProductId(productId: String): String {
        val variant = variant ?: return productId
        if (productId.contains(".$variant.")) return productId
        val lastDot = productId.lastIndexOf('.')
        if (lastDot < 0) return productId
        return productId.substring(0, lastDot) + ".$variant" + productId.substring(lastDot)
    }

    /** Sets up the card sheet and connects to Play billing; [onBillingResponse] runs when it answers. */
    fun setUpIab() {
        val activity = iabActivity()
        wrapper = StripePayment.StripeWrapper(activity)
        val client = BillingClient.newBuilder(activity)
            .setListener { result, purchases -> activity.runOnUiThread { onPurchasesUpdated(result, purchases) } }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        val state = ProductCache(client)
        billingState = state
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) = activity.runOnUiThread {
                state.responseCode = result.responseCode
                if (billingState === state) onBillingResponse()
            }

            override fun onBillingServiceDisconnected() {
                state.responseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
            }
        })
    }

    /** Runs the actions that waited for Play billing's answer. */
    fun onBillingResponse() {
        onPaymentMethodsLoaded()
        val action = pendingAction
        pendingAction = null
        action?.invoke()
    }

    fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.getBundle(KEY_STATE)?.let { billingState?.savedState?.putAll(it) }
    }

    /** Fetches the user's Play purchases again and has the back-end check those not yet used up. */
    fun onStart() {
        val state = billingState ?: return
        if (!state.ready) return
        state.client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, list ->
            iabActivity().runOnUiThread {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return@runOnUiThread
                purchases = list
                val bought = list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                bought.forEach { verifyPurchase(it) }
                onRefresh(bought.isNotEmpty())
            }
        }
    }

    fun onDestroy() {
        billingState?.client?.endConnection()
        billingState = null
    }

    /** Keeps [ProductCache.savedState] in [outState]; it goes in by reference, so later writes are kept too. */
    fun onSaveInstanceState(outState: Bundle) {
        billingState?.let { outState.putBundle(KEY_STATE, it.savedState) }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val method = PaymentMethod.values()[position]
        if (method != paymentMethod) paymentMethod = method else updatePrices(method)
    }

    /** Switches to [method] and runs [update]; Play billing's prices wait for its answer. */
    fun updatePaymentMethod(method: PaymentMethod, update: () -> Unit) {
        if (method == PaymentMethod.GOOGLE && billingState?.responseCode == null) runWhenBillingAnswered(update)
        else update()
    }

    /** Logs that the screen was opened from [source]. */
    fun iabOpened(source: String) = Analytics.track("$iabName opened", mapOf("source" to source))

    /** Fetches the products on sale and shows their prices. */
    fun readIabItems() = fetchSkuDetails(false, products, null, null) { details, purchases ->
        this.purchases = purchases
        onSkuDetailsFetched(details)
    }

    /**
     * Fetches the store products [oneOffSkus] and [subscriptionSkus] and the user's purchases, then
     * runs [callback]; when Play billing can't answer, [onFailure] runs instead, and a fetch
     * [fromUserAction] tells the user.
     */
    fun fetchSkuDetails(
        fromUserAction: Boolean,
        oneOffSkus: List<String>?,
        subscriptionSkus: List<String>?,
        onFailure: ((BillingResult) -> Unit)?,
        callback: (List<SkuDetails>, List<Purchase>) -> Unit
    ) = runWhenBillingAnswered {
        val state = billingState ?: return@runWhenBillingAnswered
        val fail = { result: BillingResult ->
            logError(Exception("$iabName could not fetch products: ${result.responseCode} ${result.debugMessage}"))
            onFailure?.invoke(result)
            if (fromUserAction) failWith(resString(R.string.something_went_wrong))
        }
        if (!state.ready) {
            fail(BillingResult.newBuilder().setResponseCode(state.responseCode ?: BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE).build())
            return@runWhenBillingAnswered
        }
        val found = mutableListOf<SkuDetails>()
        val queries = listOfNotNull(
            oneOffSkus?.takeIf { it.isNotEmpty() }?.let { BillingClient.SkuType.INAPP to it },
            subscriptionSkus?.takeIf { it.isNotEmpty() }?.let { BillingClient.SkuType.SUBS to it }
        )

        fun next(index: Int) {
            if (index == queries.size) {
                state.client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, list ->
                    iabActivity().runOnUiThread {
                        if (result.responseCode != BillingClient.BillingResponseCode.OK) fail(result)
                        else callback(found, list)
                    }
                }
                return
            }
            val (type, skus) = queries[index]
            val params = SkuDetailsParams.newBuilder().setType(type).setSkusList(skus).build()
            state.client.querySkuDetailsAsync(params) { result, details ->
                iabActivity().runOnUiThread {
                    if (result.responseCode != BillingClient.BillingResponseCode.OK) return@runOnUiThread fail(result)
                    details.orEmpty().forEach { state.details[it.sku] = it }
                    found += details.orEmpty()
                    details?.firstOrNull()?.let { currency = it.priceCurrencyCode }
                    next(index + 1)
                }
            }
        }
        next(0)
    }

    /**
     * The price of [productId] for [paymentMethod]: the store's for Google Play, the back-end's
     * price list ("credits" in [Cache.subscriptionPrices]) for cards; null when unknown.
     */
    fun formattedPrice(productId: String, skuDetails: SkuDetails?, paymentMethod: PaymentMethod = this.paymentMethod): String? =
        when (paymentMethod) {
            PaymentMethod.GOOGLE -> skuDetails?.price
            PaymentMethod.CARD -> cardPrice(productId)?.let { price ->
                NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(CARD_CURRENCY) }.format(price)
            }
        }

    /** Buys [productId] with the selected payment method. */
    fun buyCredit(productId: String) {
        if (inProgress) return
        Analytics.logPurchase(productId, purchaseFlow())
        when (paymentMethod) {
            PaymentMethod.GOOGLE -> {
                val state = billingState
                val details = skuDetailsForPurchase(productId)
                if (state == null || !state.ready || details == null) return failWith(resString(R.string.something_went_wrong))
                inProgress = true
                val result = state.client.launchBillingFlow(iabActivity(), BillingFlowParams.newBuilder().setSkuDetails(details).build())
                if (result.responseCode != BillingClient.BillingResponseCode.OK) failWith(result.debugMessage)
            }
            PaymentMethod.CARD -> {
                val state = billingState ?: return
                inProgress = true
                state.cardProductId = productId
                iabActivity().lifecycleScope.launch {
                    val params = JSONObject().put("product", productId).put("currency", CARD_CURRENCY)
                    val secret = Dorderio.paymentRepository.createSetupIntent(params)
                    if (secret == null) failWith(resString(R.string.something_went_wrong))
                    else wrapper.present(secret, defaultBillingDetails(), getShippingDetails()) { onCardPaymentResult(it) }
                }
            }
        }
    }

    /** Ends the running purchase as failed and tells the user [message]. */
    fun failWith(message: String) {
        inProgress = false
        Analytics.trackPurchase(false, purchaseFlow(), billingState?.cardProductId, -1.0, currency.ifEmpty { CARD_CURRENCY }, iabName)
        iabActivity().toast(message.ifEmpty { resString(R.string.something_went_wrong) })
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> purchases.orEmpty()
                .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .forEach { verifyPurchase(it) }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                inProgress = false
                onPurchaseCancelled()
            }
            else -> failWith(result.debugMessage)
        }
    }

    private fun onCardPaymentResult(result: PaymentSheetResult) {
        when (result) {
            is PaymentSheetResult.Completed -> {
                val productId = billingState?.cardProductId ?: return failWith("")
                sendPurchase(purchaseParams(productId, PaymentMethod.CARD).put("note", paymentNote)) {}
            }
            is PaymentSheetResult.Canceled -> {
                inProgress = false
                onPurchaseCancelled()
            }
            is PaymentSheetResult.Failed -> failWith(result.error.message.orEmpty())
        }
    }

    /** Has the back-end check the Play [purchase]; once it granted the credits, the purchase is used up. */
    private fun verifyPurchase(purchase: Purchase) {
        val productId = purchase.products.firstOrNull() ?: return
        val params = purchaseParams(productId, PaymentMethod.GOOGLE)
            .put("token", purchase.purchaseToken)
            .put("order_id", purchase.orderId)
        sendPurchase(params) {
            val consume = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingState?.client?.consumeAsync(consume) { result, _ ->
                if (result.responseCode != BillingClient.BillingResponseCode.OK)
                    logError(Exception("$iabName could not consume ${purchase.orderId}: ${result.debugMessage}"))
            }
        }
    }

    private fun purchaseParams(productId: String, method: PaymentMethod) = JSONObject()
        .put("product", productId)
        .put("method", method.name.lowercase())
        .put("currency", currency.ifEmpty { CARD_CURRENCY })
        .put("subscription", isSubscription())
        .put("renewal", isRenewal())
        .put("flow", purchaseFlow())
        .apply { getDeveloperPayload()?.forEach { (key, value) -> put(key, value) } }

    /** Sends the purchase [params] to the back-end; on its yes, runs [onGranted] and refreshes the account. */
    private fun sendPurchase(params: JSONObject, onGranted: () -> Unit) {
        val activity = iabActivity()
        activity.lifecycleScope.launch {
            val result = Dorderio.paymentRepository.sendPurchase(params)
            if (!result.isSuccess) return@launch failWith((result.result as? JSONObject)?.optString("message") ?: result.result as? String ?: "")
            onGranted()
            inProgress = false
            Analytics.trackPurchase(true, purchaseFlow(), params.optString("product"), -1.0, params.optString("currency"), iabName)
            refreshAccount(activity.lifecycleScope)
            if (isSubscription()) onSubscriptionUpdated()
            onRefresh(true)
            onPurchaseVerified()
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }

    /** The card price of [productId] in the back-end's price list; null when it lists none. */
    private fun cardPrice(productId: String): Double? =
        (Cache.subscriptionPrices["credits"]?.get(productId) as? Number)?.toDouble()

    /** Runs [action] once Play billing answered the connection, at once when it already did. */
    private fun runWhenBillingAnswered(action: () -> Unit) {
        if (billingState?.responseCode != null) return action()
        val earlier = pendingAction
        pendingAction = {
            earlier?.invoke()
            action()
        }
    }

    private fun iabActivity(): ToolbarActivity = this as ToolbarActivity

}

private const val KEY_STATE = "iabState"
private const val KEY_SELECTION = "selectedProduct"

/** Card payments are taken in US dollars. */
private const val CARD_CURRENCY = "USD"
