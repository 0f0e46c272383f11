/*
 * Shows the business-plan upgrade screen and runs its purchase flow. On first creation it records
 * that the screen was seen and clears pending service notifications. It then sets up the views and
 * chooses which plan buttons to show. Store product details, or cached card prices, flow through
 * updatePrices into the button labels and the savings text. The payment-method spinner opens a
 * dialog, and the dialog's choice comes back through onEventMainThread, matched by this activity's
 * hashCode. When the upgrade finishes, an optional workspace-update step returns under request
 * code 1122 before the screen closes.
 */
package com.dorderio.app.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.ProductIds
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.network.PdfMergeService
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.ProductCache
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.SubscriptionIab
import com.dorderio.app.utilities.activeCompany
import com.dorderio.app.utilities.cancelServiceNotification
import com.dorderio.app.utilities.configuredProductIds
import com.dorderio.app.utilities.introductoryPriceCycles
import com.dorderio.app.utilities.isCardPaymentAvailable
import com.dorderio.app.utilities.isOfferActive
import com.dorderio.app.utilities.isPdfToolsEnabled
import com.dorderio.app.utilities.isPremiumUser
import com.dorderio.app.utilities.isSchedulerEnabled
import com.dorderio.app.utilities.isTeamMember
import com.dorderio.app.utilities.isWalletEnabled
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.app.utilities.toCurrencyFormat
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.attributeColor
import com.dorderio.core.base.backgroundColor
import com.dorderio.core.base.buttonTextColor
import com.dorderio.core.base.colorToHex
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.formattedResourceString
import com.dorderio.core.base.isLightColor
import com.dorderio.core.base.isNightMode
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.putLong
import com.dorderio.core.base.quantityResourceString
import com.dorderio.core.base.resourceString
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.util.fromHtml
import com.dorderio.core.util.inflate
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.withArgument
import com.google.android.material.button.MaterialButton
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails

/**
 * Upgrade screen for the monthly and annual business plans.
 */
class UpgradeBusinessActivity : ToolbarActivity(), SubscriptionIab {

  /**
   * These views are looked up on first access, so they must not be read before the content view
   * exists. LazyThreadSafetyMode.NONE skips synchronization, so they are only safe to use from one
   * thread.
   */
  val upgradeMonthlyButton: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.bUpgradeMonthly) }
  val upgradeAnnuallyButton: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.bUpgradeAnnually) }
  private val skipButton: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bSkip) }
  val marketingContentText: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tvMarketingContent) }
  val inviteText: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tvInvite) }
  private val saveText: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tvSave) }
  val timerView: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.tvTimer) }
  val offerHeadlineView: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.tvOfferHeadline) }
  val offerTitleView: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.tvOfferTitle) }

  /**
   * This is null when paymentMethodView is not a Spinner. Every use below is null-safe, and in
   * that case paymentMethod falls back to the first enum constant.
   */
  private val paymentSpinner: Spinner?
    get() = paymentMethodView as? Spinner

  // region Config
  override val isEnabled: Boolean = true
  override var entryPoint: String = ""
  override var currencyCode: String = ""
  override var analyticsSource: String = ""

  /**
   * Both stay null until onSkuDetailsLoaded runs. They feed the prices, the plan labels,
   * skuDetailsFor and the product id each purchase button sends.
   */
  private var monthlySkuDetails: SkuDetails? = null
  private var yearlySkuDetails: SkuDetails? = null

  override var purchases: List<Purchase>? = null
  override var lastPurchase: Purchase? = null
  override var pendingPurchase: Purchase? = null

  override var selectedSku: String? = null
  override var billingResponseCode = 0
  override var billingRetryCount = 0
  override var pendingPayload: Any? = null
  override var afterPurchaseAction: (() -> Unit)? = null
  override lateinit var cancelledOrderIds: Set<String>
  override lateinit var accountHoldOrderIds: Set<String>
  override lateinit var wrapper: StripePayment.StripeWrapper
  override var productIds: List<String>? = null
  override var productCache: ProductCache? = null
  override var billingReady = false

  override var trialActive = false
  override var loading = false
  override var upgradeAllowed = false
  override val restoringPurchases: Boolean = false
  // endregion

  class PaymentMethodAdapter(context: Context) : ArrayAdapter<PaymentMethod>(context, 0, arrayOf(
    PaymentMethod.GOOGLE,
    PaymentMethod.CARD
  )) {
    /**
     * Recycles convertView when one is given and shows the method's titleRes. getItem cannot be
     * null here, because positions come from the fixed two-item array.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
      val v = convertView ?: parent.inflate(R.layout.item_spinner_dropdown)
      v.findViewById<TextView>(android.R.id.text1).setText(getItem(position)!!.titleRes)
      return v
    }

    /**
     * The collapsed spinner shows the same row layout as the dropdown.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
      getDropDownView(position, convertView, parent)
  }

  // region Binding
  override fun onCreate(savedInstanceState: Bundle?) {
    // The two parent onCreate calls run in this order: the SubscriptionIab one first, then the
    // ToolbarActivity one.
    super<SubscriptionIab>.onCreate(savedInstanceState)

    super<ToolbarActivity>.onCreate(savedInstanceState)

    // Runs only on the first creation, so a restore after rotation does not record the visit or
    // track the screen again.
    if (savedInstanceState == null) {
      userPrefs.putBoolean("prefsKeySeenUpgradeScreen", true)
      userPrefs.putLong("prefsKeyTimeLastSeenUpgradeScreen", System.currentTimeMillis())
      trackScreen(if (isRetention) "business retention prompt" else "business upgrade")

      if (intent.hasExtra("item")) {
        // A missing extra reads as 0, which takeIf drops, so notifications are cancelled only for
        // a real item id.
        intent.getIntExtra("item", 0).takeIf { it != 0 }?.let { itemId ->
          DownloadProjectService.isUpgradePending = false
          cancelServiceNotification<DownloadProjectService>(itemId)
          cancelServiceNotification<PdfExportService>(itemId)

          // The PDF tool services are cleared only when PDF tools are enabled. The import and
          // export services are cleared either way.
          if (isPdfToolsEnabled) {
            cancelServiceNotification<PdfConvertService>(itemId)
            cancelServiceNotification<PdfMergeService>(itemId)
            cancelServiceNotification<ConvertToPdfService>(itemId)
          }

          cancelServiceNotification<PdfImportService>(itemId)
        }
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super<ToolbarActivity>.onActivityResult(requestCode, resultCode, data)

    super<SubscriptionIab>.onActivityResult(requestCode, resultCode, data)

    when (requestCode) {
      // 1122 is the request code onUpgradeComplete uses for UpdateWorkspaceActivity. The workspace
      // result is forwarded to this screen's caller. For the two post-trial and post-expiry entry
      // points, MainActivity is opened before this screen closes.
      1122 -> {
        setResult(resultCode)
        if (entryPoint == "Use after trial" || entryPoint == "Use after expiry") {
          startActivityForResult(intentFor<MainActivity>()) { finish() }
        } else {
          finish()
        }
      }
    }
  }

  override fun finish() {
    // While an offer is active, closing this screen first opens SettingsActivity and only calls
    // the real finish in that callback. This also applies to the finish calls in onActivityResult
    // and from the skip button.
    if (isOfferActive) {
      startActivityForResult(intentFor<SettingsActivity>()) { super.finish() }
    } else {
      super.finish()
    }
  }

  override fun onDestroy() {
    super<SubscriptionIab>.onDestroy()

    super<ToolbarActivity>.onDestroy()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super<ToolbarActivity>.onSaveInstanceState(outState)
    super<SubscriptionIab>.onSaveInstanceState(outState)
  }

  override fun onStart() {
    super<ToolbarActivity>.onStart()
    super<SubscriptionIab>.onStart()
  }

  /**
   * Receives the payment-methods dialog's choice. The id check compares against the hashCode
   * passed as "item" when the dialog was opened, so events meant for other screens are ignored.
   */
  fun onEventMainThread(event: CommandEvent) {
    if (event.command == "cmdExecuteAction" && event.id == hashCode().toLong()) {
      executePayment(event.data as PaymentMethod, null)
    }
  }
  // endregion

  // region Screen-specific elements
  override val contentView = R.layout.activity_upgrade_business

  @SuppressLint("SetTextI18n")
  override fun setUpViews() {
    super<SubscriptionIab>.setUpViews()
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onCreateView(savedInstanceState: Bundle?) {
    setUpViews()
    upgrade.dropDown.paymentMethod.set(paymentSpinner)
    upgrade.button.skip.set(skipButton)
    upgrade.button.upgradeMonthly.set(upgradeMonthlyButton)
    upgrade.button.upgradeYearly.set(upgradeAnnuallyButton)

    // The feature texts are filled from AppConfig numbers, so they follow the configured limits.
    marketingContentText.text = formattedResourceString(
      R.string.use_d_custom_marketing_materials,
      AppConfig.customMarketingMaterialCount
    )
    inviteText.text = quantityResourceString(
      R.plurals.p_invite_d_team_members_and_collaborate,
      AppConfig.teamMemberLimit
    )

    // Keep the skip button's own top margin below the status bar
    val skipTopMargin = (skipButton.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    // skipTopMargin is captured once before the listener is set, so repeated inset passes do not
    // pile up. For example, a 16px margin and a 24px inset give 40px on every pass, never 64px.
    skipButton.setOnApplyWindowInsets { insets ->
      (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.topMargin = insets.systemWindowInsetTop + skipTopMargin
        requestLayout()
      }
    }

    // An active offer replaces the app logo with the timer and the offer headline and title.
    if (isOfferActive) {
      findViewById<View>(R.id.ivAppLogo)?.isVisible = false
      timerView.isVisible = true
      offerHeadlineView.isVisible = true
      offerTitleView.isVisible = true
    }

    // When the scheduler is off, its feature row shows the business-card text instead. That
    // happens only if the wallet is enabled and the entry point does not mention "wallet";
    // otherwise the row is hidden.
    if (!isSchedulerEnabled) {
      val schedulerFeature = findViewById<View>(R.id.tvSchedulerFeature) as? TextView
      if (!entryPoint.contains("wallet", ignoreCase = true) && isWalletEnabled) {
        schedulerFeature?.setText(R.string.create_your_digital_business_card)
      } else {
        schedulerFeature?.isVisible = false
      }
    }

    // Only offer the plan the user doesn't already have
    if (isRetention) {
      // The yearly check comes first. If the user holds both a yearly and a monthly business
      // product, only the monthly button stays visible.
      if (purchases?.any { purchase -> purchase.products.any { it.contains(".business.") && it.contains(".yearly.") } } == true) {
        saveText.isVisible = false
        upgradeAnnuallyButton.isVisible = false
        // Tying both sides to the parent centres the one remaining button.
        upgradeMonthlyButton.updateLayoutParams<ConstraintLayout.LayoutParams> {
          startToStart = ConstraintLayout.LayoutParams.PARENT_ID
          endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
      } else if (purchases?.any { purchase -> purchase.products.any { it.contains(".business.") && it.contains(".monthly.") } } == true) {
        upgradeMonthlyButton.isVisible = false
        upgradeAnnuallyButton.updateLayoutParams<ConstraintLayout.LayoutParams> {
          startToStart = ConstraintLayout.LayoutParams.PARENT_ID
          endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
      }
    }

    upgradeMonthlyButton.setOnClickListener { startMonthlyPurchase() }
    upgradeAnnuallyButton.setOnClickListener { startYearlyPurchase() }
    paymentSpinner?.adapter = PaymentMethodAdapter(this)
    // Returning true consumes every touch, so the spinner's own dropdown never opens. On ACTION_UP
    // the payment-methods dialog opens instead, tagged with this activity's hashCode.
    paymentSpinner?.setOnTouchListener { _, e ->
      if (e.action == MotionEvent.ACTION_UP) {
        val dialog = DialogScreen.PAYMENT_METHODS.create()
        dialog.withArgument("item" to hashCode().toLong())
        showDialog(dialog)
      }
      true
    }
    // Prices are refreshed only after the buttons, adapter and listeners are in place.
    refreshPrices()
  }

  override fun refreshViews(afterConfigLoad: Boolean) {
    super<SubscriptionIab>.refreshViews(afterConfigLoad)
    // Rounded 28dp corners are applied only when the buttons really are MaterialButtons; other
    // TextViews are left as they are.
    if (useRoundedButtons) {
      (upgradeMonthlyButton as? MaterialButton)?.cornerRadius = dpToPx(28)
      (upgradeAnnuallyButton as? MaterialButton)?.cornerRadius = dpToPx(28)
    }
  }

  override fun onSkuDetailsLoaded(details: List<SkuDetails>) {
    // Each list is tried in order. For example, with ids ["x.2", "x.3"] and loaded details for
    // both, sorting by index picks "x.2". An id with no details is skipped.
    val monthlyIds = configuredProductIds("business_monthly", listOf("com.dorderio.business.monthly.2"))
    val yearlyIds = configuredProductIds("business_annual", listOf("com.dorderio.business.yearly.2"))
    monthlySkuDetails = details.asSequence()
      .filter { it.sku in monthlyIds }
      .sortedBy { monthlyIds.indexOf(it.sku) }
      .firstOrNull()
    yearlySkuDetails = details.asSequence()
      .filter { it.sku in yearlyIds }
      .sortedBy { yearlyIds.indexOf(it.sku) }
      .firstOrNull()
    // Prices are redrawn with the method currently selected in the spinner.
    updatePrices(paymentMethod)
  }

  @SuppressLint("SetTextI18n")
  override fun updatePrices(paymentMethod: PaymentMethod) {
    // Price text
    var yearlyPrice = 149.99
    // Stays null for card payments and when no yearly intro price applies. In both cases the
    // savings text is hidden.
    val yearlyIntroPrice: Double?
    val pricePerPeriod: String?
    val pricePerPeriod2: String?

    when (paymentMethod) {
      PaymentMethod.GOOGLE -> {
        // A missing SKU counts as 0 cycles, so no intro price can apply.
        val monthlyIntroCycles = monthlySkuDetails?.introductoryPriceCycles() ?: 0
        val yearlyIntroCycles = yearlySkuDetails?.introductoryPriceCycles() ?: 0

        val monthlyIntroPrice = monthlySkuDetails?.takeIf { it.introductoryPriceAmountMicros > 0L && monthlyIntroCycles > 0 }?.introductoryPriceAmountMicros
        // An intro price counts only when both its micros and its cycle count are positive. Micros
        // are divided by one million, so 99_990_000 becomes 99.99.
        yearlyIntroPrice = yearlySkuDetails?.takeIf { it.introductoryPriceAmountMicros > 0L && yearlyIntroCycles > 0 }?.introductoryPriceAmountMicros?.let { it / (1000.0 * 1000.0) }
        val monthlyPriceMicros = monthlySkuDetails?.priceAmountMicros
        // Without yearly details, the 149.99 default stays as the base for the savings percentage.
        yearlySkuDetails?.let { yearlyPrice = it.priceAmountMicros / (1000.0 * 1000.0) }

        // These are the store's formatted price strings, with the intro price preferred under the
        // same two conditions.
        pricePerPeriod = monthlySkuDetails?.let { if (it.introductoryPriceAmountMicros > 0L && monthlyIntroCycles > 0) it.introductoryPrice else it.price }
        pricePerPeriod2 = yearlySkuDetails?.let { if (it.introductoryPriceAmountMicros > 0L && yearlyIntroCycles > 0) it.introductoryPrice else it.price }
      }
      PaymentMethod.CARD -> {
        val prices = Cache.subscriptionPrices["business"]
        // Missing cached prices fall back to 14.99 monthly and the 149.99 yearly default. Both are
        // formatted with currencyCode's currency format.
        val monthlyPrice = localPrice(prices?.get("month")) ?: 14.99
        localPrice(prices?.get("year"))?.let { yearlyPrice = it }

        val currencyFormat = currencyCode.toCurrencyFormat()
        pricePerPeriod = currencyFormat.format(monthlyPrice)
        pricePerPeriod2 = currencyFormat.format(yearlyPrice)
        yearlyIntroPrice = null
      }
    }

    // Save text
    if (yearlyIntroPrice != null) {
      // The savings text has a leading "!" and a trailing ASCII or full-width "!" removed, so the
      // label reads without exclamation marks.
      saveText.text = formattedResourceString(R.string.save_d, Iab.discountPercent(yearlyIntroPrice, yearlyPrice))
        .removePrefix("!")
        .removeSuffix("!")
        .removeSuffix("！")
    } else {
      saveText.isVisible = false
    }

    // Monthly plan
    val msMonthBtn = monthlyPlanLabel()
    // Each button shows its label, then a line break, then the price in small text in the given
    // colour. A null price leaves the small part empty.
    upgradeMonthlyButton.text = (
      msMonthBtn + "<br><font color=\"" +
        colorToHex(accentColor()) +
        "\"><small>" + (if (pricePerPeriod == null) "" else formattedResourceString(R.string.s_per_month, pricePerPeriod)) +
        "</small></font>"
      ).fromHtml()

    // Annual plan
    val surfaceText = buttonTextColor()
    val msAnnualBtn = annualPlanLabel()
    // Uses the button text colour when it is light. Otherwise it uses the secondary inverse text
    // colour when the background's lightness matches the night-mode flag, and the accent colour in
    // every other case.
    val contentColor = when {
      isLightColor(surfaceText) -> surfaceText
      isLightColor(backgroundColor()) == isNightMode() -> attributeColor(android.R.attr.textColorSecondaryInverse, surfaceText)
      else -> accentColor()
    }
    upgradeAnnuallyButton.text = (
      msAnnualBtn + "<br><font color=\"" +
        colorToHex(contentColor) +
        "\"><small>" + (if (pricePerPeriod2 != null) formattedResourceString(R.string.s_per_year, pricePerPeriod2) else "") +
        "</small></font>"
      ).fromHtml()

    // The skip listener is set again on every price update; each time it closes through the finish
    // override.
    skipButton.setOnClickListener { finish() }
  }

  /** Build the label of the monthly CTA based on the user's current plan and whether the price will change. */
  private fun monthlyPlanLabel(): String {
    // Null purchases skip the special case and give the plain "start" label.
    val hadOtherPlans = purchases

    // This keeps-same-price label is shown only when the chosen monthly SKU is the ".2" business
    // id and the user owns the ".3" pro monthly product.
    if (monthlySkuDetails?.sku == "com.dorderio.business.monthly.2" && hadOtherPlans != null && hadOtherPlans.any { it.products.contains("com.dorderio.pro.monthly.3") })
      return resourceString(R.string.change_plan_keep_same_price)

    return when {
      // Any other product containing ".pro." leads to the switch label instead.
      hadOtherPlans?.any { purchase -> purchase.products.let { skus -> skus.isNotEmpty() && skus.any { it.contains(".pro.") } } } == true ->
        resourceString(R.string.switch_to_monthly_plan)
      else ->
        resourceString(R.string.start_monthly_subscription)
    }
  }

  /** Build the label of the annual CTA based on the user's current plan and whether the price will change. */
  private fun annualPlanLabel(): String {
    val hadOtherPlans = purchases

    // Same rule as the monthly label, but checked against ProductIds.proYearly and the ".2"
    // business yearly id.
    if (yearlySkuDetails?.sku == "com.dorderio.business.yearly.2" && hadOtherPlans != null && hadOtherPlans.any { it.products.contains(ProductIds.proYearly) })
      return resourceString(R.string.change_plan_keep_same_price)

    return when {
      hadOtherPlans?.any { purchase -> purchase.products.let { skus -> skus.isNotEmpty() && skus.any { it.contains(".pro.") } } } == true ->
        resourceString(R.string.switch_to_annual_plan)
      else ->
        resourceString(R.string.start_annual_subscription)
    }
  }

  override fun onDestroyView() {
    super<SubscriptionIab>.onDestroyView()
  }
  // endregion

  // region Purchase
  override val subscriptionType: String
    get() = if (isRetention) "business_retention_$planSuffix" else "business_$planSuffix"

  override fun skuDetailsFor(product: String): SkuDetails? = when {
    // Prefix match on the id without its last segment, so "com.dorderio.business.monthly.2"
    // becomes "com.dorderio.business.monthly". Any other version such as ".monthly.3" still maps
    // to the monthly details, and unrelated products get null.
    product.startsWith("com.dorderio.business.monthly.2".substringBeforeLast('.')) -> monthlySkuDetails
    product.startsWith("com.dorderio.business.yearly.2".substringBeforeLast('.')) -> yearlySkuDetails
    else -> null
  }

  override val supportsCardPayments: Boolean
    get() = isCardPaymentAvailable

  override val canStartTrial: Boolean
    get() = !isPremiumUser && !isOfferActive

  override val offersTeamPlan: Boolean
    get() = isTeamMember && false

  override val isPopup: Boolean
    get() = false

  override val isEmbedded: Boolean
    get() = false

  override val isFreeTrialOffer: Boolean
    get() = false

  override val isProPlan: Boolean
    get() = false

  override val isPrintUpgrade: Boolean
    get() = false

  override val isCreditPurchase: Boolean
    get() = false

  override val isOneTimePurchase: Boolean
    get() = false

  override val billingDetails: PaymentSheet.BillingDetails?
    get() = null

  override val shippingDetails: AddressDetails?
    get() = null

  override val analyticsParams: Map<String, String>?
    get() = activeCompany?.parentCompany?.let { mapOf("industry" to it.industry) }

  /**
   * These callbacks are deliberately empty; this screen does not react to these events.
   */
  override fun onPurchaseCancelled() {}

  override fun onRestoreState(savedInstanceState: Bundle?) {}

  override fun onPurchaseStarted() {}

  override fun onLoadingChanged(isLoading: Boolean) {}

  override fun onPricesUnavailable() {}

  override fun onBillingUnavailable() {
    showBillingUnavailable()
  }

  override fun onUpgradeComplete(showBrandKitSetup: Boolean) {
    val company = activeCompany
    // If the workspace needs updating, that screen opens first, and its result closes this one
    // through the 1122 branch of onActivityResult. Otherwise the default completion runs.
    if (company != null && company.needsWorkspaceUpdate) {
      startActivityForResult(intentFor<UpdateWorkspaceActivity>(), 1122)
    } else {
      super.onUpgradeComplete(showBrandKitSetup)
    }
  }

  fun startYearlyPurchase() {
    // Falls back to the first configured subscription id containing ".yearly." when no details
    // have loaded. `first` requires such an id to exist.
    startPurchase {
      yearlySkuDetails?.sku
        ?: AppConfig.subscriptionProductIds.first { it.contains(".yearly.") }
    }
  }

  fun startMonthlyPurchase() {
    // Same fallback as the yearly purchase, but matching ".monthly.".
    startPurchase {
      monthlySkuDetails?.sku
        ?: AppConfig.subscriptionProductIds.first { it.contains(".monthly.") }
    }
  }

  /**
   * Maps spinner positions to PaymentMethod ordinals, so the adapter order GOOGLE, CARD must match
   * the enum's declaration order.
   */
  override var paymentMethod: PaymentMethod
    get() = PaymentMethod.values()[paymentSpinner?.selectedItemPosition ?: 0]
    set(value) {
      // Without a spinner, setting the method does nothing, and the prices are not redrawn.
      paymentSpinner?.let {
        it.setSelection(value.ordinal)
        updatePrices(value)
      }
    }
  // endregion
}
