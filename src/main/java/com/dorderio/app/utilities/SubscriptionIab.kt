package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.SetupBrandKitActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.PaymentMethod
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.resString
import com.dorderio.core.util.isOnline
import com.dorderio.core.util.logError
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import com.stripe.android.model.SetupIntent
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject

/**
 * A screen that sells subscriptions: by Google Play billing or by card through Stripe. The screen
 * lays out [contentView] once the activity is created, connects to Play billing and shows the
 * prices of its products; each purchase is checked by the back-end ("payments/purchase"), and
 * only its yes unlocks the plan on this device.
 */
interface SubscriptionIab : Iab {
    // region What the screen sells and how
    val isEnabled: Boolean
    var entryPoint: String
    var currencyCode: String
    var analyticsSource: String
    var purchases: List<Purchase>?
    var lastPurchase: Purchase?
    var pendingPurchase: Purchase?
    var selectedSku: String?
    var billingResponseCode: Int
    var billingRetryCount: Int
    var pendingPayload: Any?

    /** Runs once Play billing answered the connection. */
    var afterPurchaseAction: (() -> Unit)?
    var cancelledOrderIds: Set<String>
    var accountHoldOrderIds: Set<String>
    var wrapper: StripePayment.StripeWrapper
    var productIds: List<String>?
    var productCache: ProductCache?
    var billingReady: Boolean
    var trialActive: Boolean
    var loading: Boolean
    var upgradeAllowed: Boolean
    val restoringPurchases: Boolean
    var paymentMethod: PaymentMethod

    /** The layout of the screen. */
    val contentView: Int

    /** The plan and period bought here, as the back-end and analytics name it ("business_monthly"). */
    val subscriptionType: String
    val supportsCardPayments: Boolean
    val canStartTrial: Boolean
    val offersTeamPlan: Boolean
    val isPopup: Boolean
    val isEmbedded: Boolean
    val isFreeTrialOffer: Boolean
    val isProPlan: Boolean
    val isPrintUpgrade: Boolean
    val isCreditPurchase: Boolean
    val isOneTimePurchase: Boolean
    val billingDetails: PaymentSheet.BillingDetails?
    val shippingDetails: AddressDetails?

    /** Extra values sent with the purchase to analytics; null for none. */
    val analyticsParams: Map<String, String>?
    // endregion

    /** Builds the screen's views, once its layout is set. */
    fun onCreateView(savedInstanceState: Bundle?)

    /** Called with the store products that a fetch found. */
    fun onSkuDetailsLoaded(details: List<SkuDetails>)

    /** Shows the prices of the products for [paymentMethod]. */
    fun updatePrices(paymentMethod: PaymentMethod)

    /** The store product that a Play purchase of [product] buys; null when not fetched. */
    fun skuDetailsFor(product: String): SkuDetails?

    fun onPurchaseCancelled()
    fun onRestoreState(savedInstanceState: Bundle?)
    fun onPurchaseStarted()
    fun onLoadingChanged(isLoading: Boolean)
    fun onPricesUnavailable()
    fun onBillingUnavailable()

    // region Lifecycle
    fun onCreate(savedInstanceState: Bundle?) {
        val activity = toolbarActivity()
        entryPoint = activity.intent.getStringExtra("argReason") ?: entryPoint.ifEmpty { "Upgrade" }
        analyticsSource = entryPoint
        cancelledOrderIds = emptySet()
        accountHoldOrderIds = emptySet()
        savedInstanceState?.let {
            selectedSku = it.getString(KEY_SELECTED_SKU)
            entryPoint = it.getString(KEY_ENTRY_POINT) ?: entryPoint
        }
        onRestoreState(savedInstanceState)
        registerForEvents(this)
        // The activity's own onCreate sets its frame; the screen's layout goes in once it is done.
        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_CREATE) return
                source.lifecycle.removeObserver(this)
                wrapper = StripePayment.StripeWrapper(activity)
                activity.setContentView(contentView)
                onCreateView(savedInstanceState)
                setUpBilling()
            }
        })
    }

    fun onStart() {
        if (billingReady) refreshPurchases()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_BRAND_KIT_SETUP) finishUpgrade()
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_SELECTED_SKU, selectedSku)
        outState.putString(KEY_ENTRY_POINT, entryPoint)
    }

    fun onDestroy() {
        unregisterFromEvents(this)
        productCache?.client?.endConnection()
        productCache = null
        billingReady = false
    }

    fun onDestroyView() {}

    /** Fills the views that need no prices. */
    fun setUpViews() {
        toolbarActivity().setTitle(R.string.upgrade)
        refreshViews(false)
    }

    /** Shows the screen anew; [afterConfigLoad] once the app's configuration came. */
    fun refreshViews(afterConfigLoad: Boolean) {
        paymentMethodView?.visibility = if (supportsCardPayments) View.VISIBLE else View.GONE
    }
    // endregion

    // region Helpers of the screen
    /** True when the user already pays for a plan and is offered another. */
    val isRetention: Boolean
        get() = purchases.orEmpty().any { it.purchaseState == Purchase.PurchaseState.PURCHASED } || isSubscribed

    /** The picker of the payment method; null when the screen has none. */
    val paymentMethodView: View?
        get() = toolbarActivity().findViewById(R.id.sPaymentMethod)

    /** Whether the screen's buttons are drawn round (remote config "rounded_upgrade_buttons"). */
    val useRoundedButtons: Boolean
        get() = Dorderio.appConfig?.optBoolean("rounded_upgrade_buttons") == true

    /** The period of the plan picked: "annual" for a yearly product, else "monthly". */
    val planSuffix: String
        get() = if (selectedSku?.contains(".yearly.") == true) "annual" else "monthly"

    val logTag: String get() = "SubscriptionIab"

    fun toolbarActivity(): ToolbarActivity = this as ToolbarActivity

    fun trackScreen(name: String) = Analytics.track("Screen: $name", mapOf("source" to entryPoint))

    /** A price of the back-end's price list in [currencyCode]: a number, or one per currency. */
    fun localPrice(price: Any?): Double? = when (price) {
        is Number -> price.toDouble()
        is Map<*, *> -> (price[currencyCode.ifEmpty { "USD" }] ?: price["USD"]) as? Double
        is JSONObject -> price.optDouble(currencyCode.ifEmpty { "USD" }).takeIf { !it.isNaN() } ?: price.optDouble("USD").takeIf { !it.isNaN() }
        else -> null
    }

    /** Shows the prices that are at hand, then fetches the store's and the back-end's anew. */
    fun refreshPrices() {
        updatePrices(paymentMethod)
        toolbarActivity().lifecycleScope.launch {
            if (Cache.subscriptionPrices.isEmpty()) Dorderio.paymentRepository.loadProducts()
            updatePrices(paymentMethod)
        }
    }

    /** Pays with [method] from now on; a [product] named is bought at once. */
    fun executePayment(method: PaymentMethod, product: String?) {
        paymentMethod = method
        product?.let { startPurchase { it } }
    }

    /** Buys the product that [product] names, with the payment method picked. */
    fun startPurchase(product: () -> String) {
        if (loading) return
        val productId = product()
        selectedSku = productId
        Analytics.logPurchase(productId, entryPoint)
        when (paymentMethod) {
            PaymentMethod.GOOGLE -> {
                val cache = productCache
                val details = skuDetailsFor(productId)
                if (cache == null || !billingReady) return onBillingUnavailable()
                if (details == null) return onPricesUnavailable()
                showLoading(true)
                onPurchaseStarted()
                val result = cache.client.launchBillingFlow(toolbarActivity(), BillingFlowParams.newBuilder().setSkuDetails(details).build())
                if (result.responseCode != BillingClient.BillingResponseCode.OK) purchaseFailed(result.debugMessage)
            }
            PaymentMethod.CARD -> {
                showLoading(true)
                onPurchaseStarted()
                val activity = toolbarActivity()
                activity.lifecycleScope.launch {
                    val params = JSONObject().put("product", productId).put("currency", currencyCode.ifEmpty { "USD" })
                    val secret = Dorderio.paymentRepository.createSetupIntent(params)
                    if (secret == null) return@launch purchaseFailed("")
                    wrapper.present(secret, billingDetails, shippingDetails) { result ->
                        when (result) {
                            is PaymentSheetResult.Completed -> activity.lifecycleScope.launch {
                                onSetupIntentResult(confirmSetupIntent(SetupIntent(null, secret, null), productId))
                            }
                            is PaymentSheetResult.Canceled -> {
                                showLoading(false)
                                onPurchaseCancelled()
                            }
                            is PaymentSheetResult.Failed -> purchaseFailed(result.error.message.orEmpty())
                        }
                    }
                }
            }
        }
    }

    /** Tells that Play billing can't be used here: the program's billing message. */
    fun showBillingUnavailable() {
        showLoading(false)
        AccountState.show(toolbarActivity())
    }

    /** The plan was bought: the brand kit is set up next when asked for, else the screen closes. */
    fun onUpgradeComplete(showBrandKitSetup: Boolean) {
        val activity = toolbarActivity()
        if (showBrandKitSetup) activity.startActivityForResult(Intent(activity, SetupBrandKitActivity::class.java), REQUEST_BRAND_KIT_SETUP)
        else finishUpgrade()
    }
    // endregion

    // region Billing
    override fun endFlow() {
        afterPurchaseAction = null
        showLoading(false)
    }

    fun showLoading(isLoading: Boolean) {
        loading = isLoading
        onLoadingChanged(isLoading)
    }

    /** Connects to Play billing; [onBillingResponse] runs when it answers. */
    fun setUpBilling() {
        val activity = toolbarActivity()
        val client = BillingClient.newBuilder(activity)
            .setListener { result, bought -> activity.runOnUiThread { onPurchasesUpdated(result, bought) } }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        val cache = ProductCache(client)
        productCache = cache
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) = activity.runOnUiThread {
                cache.responseCode = result.responseCode
                billingResponseCode = result.responseCode
                if (productCache === cache) onBillingResponse()
            }

            override fun onBillingServiceDisconnected() {
                billingReady = false
                billingRetryCount++
            }
        })
    }

    /** Play billing answered: its products are fetched, or the screen goes on without them. */
    fun onBillingResponse() {
        billingReady = productCache?.ready == true
        if (billingReady) {
            resetIab()
        } else {
            logError(Exception("$logTag billing unavailable: $billingResponseCode"))
            onPricesUnavailable()
        }
        val action = afterPurchaseAction
        afterPurchaseAction = null
        action?.invoke()
    }

    /** Runs [callback] once Play billing answered, at once when it already did. */
    fun runWithCallback(callback: () -> Unit) {
        if (productCache?.responseCode != null) return callback()
        val earlier = afterPurchaseAction
        afterPurchaseAction = {
            earlier?.invoke()
            callback()
        }
    }

    /** Fetches the store products on sale and the user's purchases anew. */
    fun resetIab() {
        val cache = productCache ?: return
        val skus = productIds ?: AppConfig.subscriptionProductIds
        val params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(skus).build()
        cache.client.querySkuDetailsAsync(params) { result, details ->
            toolbarActivity().runOnUiThread {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return@runOnUiThread onPricesUnavailable()
                details.orEmpty().forEach { cache.details[it.sku] = it }
                details?.firstOrNull()?.let { currencyCode = it.priceCurrencyCode }
                onSkuDetailsLoaded(details.orEmpty())
                refreshPurchases()
            }
        }
    }

    /** Reads the user's subscriptions from the store; those bought and not yet checked are sent to the back-end. */
    fun refreshPurchases() {
        val cache = productCache ?: return
        cache.client.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, list ->
            toolbarActivity().runOnUiThread {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return@runOnUiThread
                purchases = list
                cancelledOrderIds = list.filter { !it.isAutoRenewing }.mapNotNull { it.orderId }.toSet()
                accountHoldOrderIds = list.filter { it.purchaseState == Purchase.PurchaseState.PENDING }.mapNotNull { it.orderId }.toSet()
            }
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, bought: List<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> bought.orEmpty()
                .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .forEach { purchase ->
                    lastPurchase = purchase
                    val details = purchase.products.firstOrNull()?.let { skuDetailsFor(it) }
                    handlePurchase(purchase, details, purchase.isAutoRenewing, trialActive, restoringPurchases, purchase.products)
                }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                showLoading(false)
                onPurchaseCancelled()
            }
            else -> purchaseFailed(result.debugMessage)
        }
    }

    /** Has the back-end check the Play [purchase]; on its yes the plan is unlocked here. */
    fun handlePurchase(
        purchase: Purchase,
        skuDetails: SkuDetails?,
        autoRenew: Boolean,
        trialActive: Boolean,
        restored: Boolean,
        skus: List<String>
    ) {
        val params = purchaseParams(skus.firstOrNull() ?: selectedSku.orEmpty(), PaymentMethod.GOOGLE)
            .put("token", purchase.purchaseToken)
            .put("order_id", purchase.orderId)
            .put("products", JSONArray(skus))
            .put("auto_renew", autoRenew)
            .put("trial", trialActive)
            .put("restored", restored)
            .put("price", skuDetails?.priceAmountMicros?.let { it / 1_000_000.0 })
        pendingPurchase = purchase
        toolbarActivity().lifecycleScope.launch {
            onPurchaseResult(Dorderio.paymentRepository.sendPurchase(params))
        }
    }

    /** Sends the card taken for [setupIntent] to the back-end, which charges it for [product]. */
    suspend fun confirmSetupIntent(setupIntent: SetupIntent, product: String) =
        Dorderio.paymentRepository.sendPurchase(
            purchaseParams(product, PaymentMethod.CARD)
                .put("setup_intent", setupIntent.id)
                .put("client_secret", setupIntent.clientSecret)
        )

    private fun onSetupIntentResult(result: com.dorderio.app.network.ApiResult<Any?>) = onPurchaseResult(result)

    private fun onPurchaseResult(result: com.dorderio.app.network.ApiResult<Any?>) {
        pendingPurchase = null
        if (!result.isSuccess) {
            return purchaseFailed((result.result as? JSONObject)?.optString("message") ?: result.result as? String ?: "")
        }
        showLoading(false)
        setUnlocked(true)
        Analytics.trackPurchase(true, subscriptionType, selectedSku, -1.0, currencyCode.ifEmpty { "USD" }, entryPoint)
        refreshAccount(toolbarActivity().lifecycleScope)
        toolbarActivity().setResult(Activity.RESULT_OK)
        onUpgradeComplete(false)
    }

    /** Ends the running purchase as failed, with the user told [message]. */
    fun purchaseFailed(message: String) {
        showLoading(false)
        Analytics.trackPurchase(false, subscriptionType, selectedSku, -1.0, currencyCode.ifEmpty { "USD" }, entryPoint)
        toolbarActivity().toast(message.ifEmpty { resString(R.string.something_went_wrong) })
    }

    private fun purchaseParams(product: String, method: PaymentMethod) = JSONObject()
        .put("product", product)
        .put("method", method.name.lowercase())
        .put("currency", currencyCode.ifEmpty { "USD" })
        .put("subscription", !isOneTimePurchase)
        .put("type", subscriptionType)
        .put("flow", entryPoint)
        .apply { analyticsParams?.forEach { (key, value) -> put(key, value) } }

    private fun finishUpgrade() = toolbarActivity().finish()
    // endregion

    // region The subscription's state
    /** Unlocks (or locks again) the paid features on this device. */
    fun setUnlocked(unlocked: Boolean) = if (unlocked) unlockPro() else defaultPrefs.edit().putBoolean("prefsKeyProUnlocked", false).apply()

    fun isProUser(): Boolean = isPro

    fun setProUser(pro: Boolean) {
        upgradeAllowed = !pro
    }

    fun hasActiveSubscription(): Boolean = purchases.orEmpty().any { it.purchaseState == Purchase.PurchaseState.PURCHASED }

    /** The user's subscriptions that won't renew. */
    fun cancelledSubscriptions(): List<Purchase> = purchases.orEmpty().filter { it.orderId in cancelledOrderIds }

    /** The user's subscriptions whose payment waits in the store. */
    fun accountHolds(): List<Purchase> = purchases.orEmpty().filter { it.orderId in accountHoldOrderIds }

    fun isRetainingSubscriber(): Boolean = isRetention && entryPoint.contains("retention", ignoreCase = true)

    /** What the back-end's configuration offers a retained subscriber; null when nothing. */
    fun retainingSubscriberInfo(): JSONObject? = Dorderio.appConfig?.optJSONObject("retention_offer")

    fun hasConnection(context: Context): Boolean = isOnline(context)

    fun onNoConnection() = toolbarActivity().toast(resString(R.string.please_check_your_connection))

    /** Shows (or hides) the products and their buttons. */
    fun showPurchaseOptions(show: Boolean) {
        if (show) updatePrices(paymentMethod) else onPricesUnavailable()
    }

    /** The currency of the prices shown: the store's, else the device's. */
    suspend fun fetchCurrencyCode() {
        if (currencyCode.isEmpty())
            currencyCode = runCatching { java.util.Currency.getInstance(java.util.Locale.getDefault()).currencyCode }.getOrDefault("USD")
    }

    /** Pays with [value] from now on. */
    suspend fun setPaymentMethod(value: PaymentMethod) {
        paymentMethod = value
    }
    // endregion
}

/** Shows the activity's progress over its views. */
fun ToolbarActivity.setProgressVisible() {
    progressVisibility = View.VISIBLE
}

/** The price of a card payment, as [this] currency writes it ("$14.99" for "USD"). */
fun String.toCurrencyFormat(): java.text.NumberFormat = java.text.NumberFormat.getCurrencyInstance().apply {
    currency = runCatching { java.util.Currency.getInstance(this@toCurrencyFormat.ifEmpty { "USD" }) }.getOrDefault(java.util.Currency.getInstance("USD"))
}

private const val REQUEST_BRAND_KIT_SETUP = 1123
private const val KEY_SELECTED_SKU = "selectedSku"
private const val KEY_ENTRY_POINT = "entryPoint"

/** Fetches remote config and makes it current; the status of that fetch (FirebaseRemoteConfig.LAST_FETCH_STATUS_*). */
internal suspend fun fetchRemoteConfigStatus(): Int = try {
    val config = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()
    config.fetchAndActivate().await()
    config.info.lastFetchStatus
} catch (e: Exception) {
    if (e is kotlinx.coroutines.CancellationException) throw e
    com.google.firebase.remoteconfig.FirebaseRemoteConfig.LAST_FETCH_STATUS_FAILURE
}
