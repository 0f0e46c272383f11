/*
 * Shows the credit packs, lets the user pick one, and buys it through Google Play billing or
 * another payment method chosen in a spinner. The activity is both a ToolbarActivity and a
 * CreditsIab, so each lifecycle call goes to both parents, and it holds the state fields the
 * interface reads and writes. Billing details arrive in onSkuDetailsFetched and are stored per
 * product id. updatePrices then fills in the amounts and prices, hides packs too small for
 * requiredCredits and may move the selection. selectedProductId drives the buy button label and
 * the slide and fade animation, and it is kept in restoredSelection when the activity is
 * recreated.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.CreditsIab
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.ProductCache
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.recordSuggestedFeatureUpdate
import com.dorderio.app.utilities.test.creditPacks
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.backgroundColor
import com.dorderio.core.base.decimalSymbols
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.fadeOut
import com.dorderio.core.base.fitSystemWindowInsets
import com.dorderio.core.base.formatString
import com.dorderio.core.base.liftOnScroll
import com.dorderio.core.base.prefs
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.quantityString
import com.dorderio.core.base.resInteger
import com.dorderio.core.base.resString
import com.dorderio.core.base.resourceId
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.util.applyBottomInset
import com.dorderio.core.util.fromHtml
import com.dorderio.core.util.logError
import com.dorderio.core.util.toIntSafely
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import kotlin.LazyThreadSafetyMode

class CreditPacksActivity : ToolbarActivity(), CreditsIab {
    override val iabName = "Credit IAB"

    override lateinit var wrapper: StripePayment.StripeWrapper
    override var billingState: ProductCache? = null
    override var paymentNote: String = ""
    override var inProgress: Boolean = false
    override var purchases: List<Purchase>? = null
    override var variant: String? = null
    override var pendingAction: (() -> Unit)? = null
    override var currency: String = ""
    override val productIds: List<String> = AppConfig.creditPackIds

    /**
     * Billing details keyed by product id, filled only in onSkuDetailsFetched; a product whose
     * details never arrive has no entry, so its price lookups get null.
     */
    private val skuDetails = mutableMapOf<String, SkuDetails>()
    /**
     * Starts on the second product, which requires products to hold at least two entries.
     */
    private var selectedProductId = products[1]
    /**
     * Translation of the first frame as laid out, read in onCreate; frames that are not selected
     * animate to this offset and the selected one to 0.
     */
    private var hiddenOffset = 0f
    /**
     * With the default 0, no pack with a non-negative credit amount is hidden by updatePrices.
     */
    private var requiredCredits: Int = 0

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    private val paymentMethodSpinner by lazy(LazyThreadSafetyMode.NONE) { findViewById<Spinner>(R.id.sPaymentMethod) }
    val product1Frame by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.flProduct1) }
    val credits5Button by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bProduct1) }
    val credits10Button by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bProduct2) }
    val credits30Button by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bProduct3) }
    private val buyButton by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.bBuyCredit) }
    val rootLayout by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.llRoot) }
    val buttonsLayout by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.llButtons) }
    val contentLayout by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.llContent) }
    private val descriptionView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tvDescription) }

    override fun layoutId(): Int
        = R.layout.activity_credit_packs

    override val statusBarColor: Int
        get() = backgroundColor(this)

    override val navigationBarColor: Int
        get() = backgroundColor(this)

    override fun setUpIab() = super<CreditsIab>.setUpIab()
    override fun getShippingDetails(): AddressDetails? = null
    override fun purchaseFlow() = ""

    override fun handleBackPress() = run {
        recordSuggestedFeatureUpdate()
        false
    }

    override fun createView(savedInstanceState: Bundle?) {
        setUpIab()

        creditPacks.dropDown.paymentMethod.set(paymentMethodSpinner)
        creditPacks.button.credits5.set(credits5Button)
        creditPacks.button.credits10.set(credits10Button)
        creditPacks.button.credits30.set(credits30Button)
        creditPacks.button.buy.set(buyButton)

        appBarLayout()?.liftOnScroll(true)
        rootLayout.setOnApplyWindowInsets { applyBottomInset(it.systemWindowInsetBottom) }
        buttonsLayout.fitSystemWindowInsets(true, false)
        contentLayout.fitSystemWindowInsets(true, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // ToolbarActivity is created before CreditsIab, and onDestroy tears them down in the
        // reverse order.
        super<ToolbarActivity>.onCreate(savedInstanceState)
        super<CreditsIab>.onCreate(savedInstanceState)

        setTitle(R.string.buy_credits)

        // The current value, 0, is the default when the caller passes no requirement.
        requiredCredits = intent.getIntExtra("argRequiredCredit", requiredCredits)
        // Must be read before updateProductSelection animates any frame, or the offset would
        // capture an animated position.
        hiddenOffset = product1Frame.translationY
        selectedProductId = restoredSelection ?: selectedProductId

        descriptionView.text = resString(R.string.stock_up_on_credits_and_unlock_tons_of_content_as_you_go).fromHtml()

        setUpProductButtons()

        paymentMethodSpinner.adapter = Iab.PaymentMethodAdapter(this)
        paymentMethodSpinner.onItemSelectedListener = this@CreditPacksActivity

        buyButton.setOnClickListener {
            buyCredit(selectedProductId)
        }

        // Items are read before the first selection animation, so the frames start from the
        // restored or default pick.
        readIabItems()

        updateProductSelection()

        // Only on first creation, so the opened event and the seen flag are not recorded again
        // after recreation.
        if (savedInstanceState == null) {
            iabOpened("credit packs")
            userPrefs().putBoolean("prefsKeySeenCreditPacksScreen", true)
        }
    }

    override fun onDestroy() {
        super<CreditsIab>.onDestroy()
        super<ToolbarActivity>.onDestroy()
    }

    override fun onPaymentMethodsLoaded() {}
    override fun onSubscriptionUpdated() {}
    override fun onRefresh(refresh: Boolean) {}
    override fun onPurchaseCancelled() {}

    /**
     * Maps the spinner position to the enum by ordinal, so the adapter's item order must match
     * PaymentMethod.values().
     */
    override var paymentMethod: PaymentMethod
        get() = PaymentMethod.values()[paymentMethodSpinner.selectedItemPosition]
        set(value) {
            // The spinner and the prices are updated only inside the updatePaymentMethod callback.
            updatePaymentMethod(value) {
                paymentMethodSpinner.setSelection(value.ordinal)
                updatePrices(value)
            }
        }

    /**
     * Ignores the product argument and uses the current selection, preferring the variant's
     * product id and falling back to the plain id.
     */
    override fun skuDetailsForPurchase(product: String): SkuDetails? =
        skuDetails[variantProductId(selectedProductId)] ?: skuDetails[selectedProductId]

    override fun onSaveInstanceState(outState: Bundle) {
        super<ToolbarActivity>.onSaveInstanceState(outState)
        super<CreditsIab>.onSaveInstanceState(outState)

        restoredSelection = selectedProductId
    }

    override fun onStart() {
        super<ToolbarActivity>.onStart()
        super<CreditsIab>.onStart()
    }

    override fun getDeveloperPayload(): Map<String, String>? = null

    override fun isRenewal() = false

    override fun isSubscription() = false

    override fun defaultBillingDetails(): PaymentSheet.BillingDetails? = null

    override fun onPurchaseVerified() {}

    override fun fetchSkuDetails(fromUserAction: Boolean, oneOffSkus: List<String>?, subscriptionSkus: List<String>?,
                                 onFailure: ((BillingResult) -> Unit)?,
                                 callback: (List<SkuDetails>, List<Purchase>) -> Unit) {
        // When a variant is set, click listeners are bound again before details are fetched.
        if (variant != null)
            setUpProductButtons()
        super<CreditsIab>.fetchSkuDetails(fromUserAction, oneOffSkus, subscriptionSkus, onFailure, callback)
    }

    override fun onSkuDetailsFetched(details: List<SkuDetails>) {
        // Fresh details reset the selection to the second pack only when the current pick is not
        // one of the products.
        if (selectedProductId !in products)
            selectedProductId = products[1]

        // A product without details is logged and skipped; any entry it already had is kept.
        products.forEach { productId ->
            val skuDetails = details.find { it.sku == productId }
            if (skuDetails != null)
                this@CreditPacksActivity.skuDetails[productId] = skuDetails
            else logError(Exception("Could not find IAB details of $productId"))
        }

        // Only Google prices depend on billing details, so other methods are not refreshed here.
        paymentMethod.takeIf {
            it == PaymentMethod.GOOGLE
        }?.let {
            updatePrices(it)
        }
    }

    /**
     * Credit amounts come from the billing description for Google; the prefs fallback also covers
     * a missing or non-numeric description.
     */
    override fun updatePrices(paymentMethod: PaymentMethod) {
        products.forEachIndexed { index, productId ->
            val credits = paymentMethod.takeIf {
                it == PaymentMethod.GOOGLE
            }?.let {
                skuDetails[productId]?.description?.toIntSafely()
            } ?: run {
                // Strips the variant from the id, e.g. with variant v, credits.v.1.1 becomes
                // credits.1.1, so one key table serves every variant.
                val key = variant?.let { productId.replace(".$it.", ".") } ?: productId

                when (key) {
                    "credits.1.1" -> prefs().getInt("smallCreditPackAmount", ApiUrls.defaultSmallCreditPackAmount)
                    "credits.2.1" -> prefs().getInt("mediumCreditPackAmount", ApiUrls.defaultMediumCreditPackAmount)
                    else -> prefs().getInt("largeCreditPackAmount", ApiUrls.defaultLargeCreditPackAmount)
                }
            }

            // Views are numbered from 1, while list indexes start at 0.
            val actualIndex = index + 1

            // Packs too small for the required credits are hidden, except the last one
            if (credits < requiredCredits && index < products.lastIndex) {
                findViewById<View>("flProduct$actualIndex".resourceId("id")).visibility = View.INVISIBLE
                if (productId == selectedProductId)
                    // Moves the selection to the next product, which is always in range because
                    // the last one is never hidden. With amounts 5, 10, 30 and 12 required, a pick
                    // on the first pack moves to the second and then to the third.
                    selectedProductId = products[actualIndex]
            } else {
                findViewById<View>("flProduct$actualIndex".resourceId("id")).visibility = View.VISIBLE
                // A null price shows as a placeholder built with the locale's decimal separator.
                val price = formattedPrice(productId, skuDetails[productId], paymentMethod)

                findViewById<TextView>("tvProduct$actualIndex".resourceId("id")).text =
                    quantityString(R.plurals.p_credits, credits)
                findViewById<TextView>("tvProduct${actualIndex}Price".resourceId("id")).text = price

                // Only the selected pack relabels the buy button, so it shows the price of the
                // pack that will be bought.
                if (productId == selectedProductId) {
                    buyButton?.text = formatString(R.string.buy_for_s, price
                        ?: "?${decimalSymbols().decimalSeparator}??")
                }
            }
        }
    }

    /**
     * Each button sets the selection, relabels the buy button with formattedPrice without an
     * explicit payment method, and re-runs the selection animation.
     */
    fun setUpProductButtons() {
        products.forEachIndexed { index, productId ->
            val actualIndex = index + 1

            // Button views are found by building the id name from the 1-based index, so the layout
            // needs bProduct1 up to one per product.
            findViewById<View>("bProduct$actualIndex".resourceId("id")).setOnClickListener {
                selectedProductId = productId
                buyButton?.text = formatString(R.string.buy_for_s,
                    formattedPrice(selectedProductId, skuDetails[selectedProductId])
                        ?: "?${decimalSymbols().decimalSeparator}??")
                updateProductSelection()
            }
        }
    }

    /**
     * The selected frame slides up to 0 and its selection view fades in; the others slide to
     * hiddenOffset and fade out.
     */
    fun updateProductSelection() {
        // The platform's short animation time is used for both the slide and the fade.
        val duration = resInteger(android.R.integer.config_shortAnimTime)

        products.forEachIndexed { index, productId ->
            val actualIndex = index + 1

            findViewById<View>("flProduct$actualIndex".resourceId("id"))
                .animate()
                .translationY(if (productId == selectedProductId) 0f else hiddenOffset)
                .setDuration(duration.toLong())

            findViewById<View>("vProduct${actualIndex}Selection".resourceId("id")).run {
                if (productId == selectedProductId)
                    fadeIn(duration)
                else
                    fadeOut(duration, true)
            }
        }
    }
}
