/*
 * Shows the weekly, monthly and annual subscription plans, lets the user choose Google billing or
 * card payment through three spinners kept in step, and runs the Google billing steps behind each
 * upgrade button. Prices come from the store's SkuDetails once the first inventory query fills
 * them, from the cached back-end prices for card, or from built-in defaults, and the plan prices
 * are shown per month. A plan tap logs the choice and goes through ifNotPremium, which refreshes
 * the account before the upgrade action runs; checkExistingPurchases and
 * validateIabReceiptOnServer find and verify an earlier purchase. IabHelper is created in
 * onActivityCreated, set up on each onStart, recreated there if it was disposed, and disposed in
 * onDestroy. beginPremiumCheck sets a progress flag and locks orientation;
 * dismissProgressAndUnlockOrientation clears both, and finishWithPremiumResult calls it before
 * ending the activity.
 */
package com.dorderio.app.fragments.tour

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.android.vending.IabHelper
import com.android.vending.Inventory
import com.android.vending.Purchase
import com.android.vending.SkuDetails
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.Constants
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.SetupBrandKitActivity
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Cache
import com.dorderio.app.model.ImportStatus
import com.dorderio.app.network.Network
import com.dorderio.app.utilities.AccountState
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.PaymentState
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.ColorUtils
import com.dorderio.core.base.Prefs
import com.dorderio.core.fragment.ContainerFragment
import com.dorderio.core.fragment.ProgressDialogs
import com.dorderio.core.util.AlertUtils
import com.dorderio.core.util.DialogUtils
import com.dorderio.core.util.DrawableUtils
import com.dorderio.core.util.FragmentUtils
import com.dorderio.core.util.Logger
import com.dorderio.core.util.Toaster
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.fragment_premium_payment.*
import kotlinx.android.synthetic.main.item_payment_method.ivIcon
import com.dorderio.core.util.cancelButton
import androidx.core.os.bundleOf
import com.dorderio.core.util.startActivity
import com.dorderio.core.util.yesButton
import org.json.JSONObject

class PremiumPayment : BaseFragment(), android.widget.AdapterView.OnItemSelectedListener {

    /**
     * The ordinal doubles as the spinner position, so this order must match the adapter's icon
     * array: Google first, card second.
     */
    enum class PaymentMethod {
        GOOGLE,
        CARD
    }

    /**
     * Items are drawable resource ids. The layout id is 0 because getDropDownView inflates its own
     * row. requireActivity() runs at construction, so an instance can only be built while the
     * fragment is attached, as initViews does.
     */
    private inner class PaymentMethodAdapter : ArrayAdapter<Int>(
        requireActivity(),
        0,
        arrayOf(R.drawable.googleg_standard_color_18, R.drawable.ic_credit_card_24dp)
    ) {
        /**
         * The closed spinner shows the same icon row as the open list.
         */
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View = getDropDownView(position, convertView, parent)

        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // A recycled row is reused as is, so each property below is set on every call,
            // including a zero padding that undoes an earlier Google row.
            val v = convertView ?: DialogUtils.inflateViewForHolder(parent, R.layout.item_payment_method)

            v.ivIcon.run {
                // The Google icon is inset by a quarter of the row's top padding; for example, a
                // top padding of 16 px gives 4 px on each side.
                val padding = if (position == PaymentMethod.GOOGLE.ordinal) v.paddingTop / 4 else 0
                setPadding(padding, padding, padding, padding)

                // Position 0 (Google) keeps the drawable's own colours. The card icon is tinted
                // with the theme's textColorPrimary, or black if the attribute is missing.
                if (position == 0) {
                    setImageResource(getItem(position)!!)
                } else {
                    setImageDrawable(
                        DrawableUtils.tint(
                            ColorUtils.drawable(requireActivity(), getItem(position)!!),
                            ColorUtils.attrColor(
                                requireActivity(), android.R.attr.textColorPrimary,
                                Color.BLACK
                            )
                        )
                    )
                }
            }

            return v
        }
    }

    companion object {
        /**
         * Currency format for the default locale with the symbol blanked. The getter returns a
         * copy of the symbols, so the changed copy has to be assigned back for it to take effect.
         */
        private val PRICE_FORMAT =
            (NumberFormat.getCurrencyInstance() as DecimalFormat).apply {
                with(decimalFormatSymbols) {
                    currencySymbol = ""
                    decimalFormatSymbols = this
                }
            }

        /**
         * trim drops the space that some locales leave where the symbol stood.
         */
        fun formatPrice(value: Double) = PRICE_FORMAT.format(value).trim()

        /* Replaces the numeric part of a formatted price with the given amount */
        private fun replacePrice(input: String, price: Double): String {
            // Takes the span from the start of the first digit run to the end of the last one, so
            // separators in between are kept. For example, "$US 1,234.56" gives "1,234.56" and
            // "$US 7.49" gives "7.49". The span is then swapped for the new amount, and the
            // surrounding currency text stays. If the input has no digits, the whole input counts
            // as the amount and is replaced by the bare formatted price.
            val pattern = Pattern.compile("\\d+")
            val matcher = pattern.matcher(input)

            val amount = if (matcher.find()) {
                val start = matcher.start()
                var end = matcher.end()

                while (matcher.find())
                    end = matcher.end()

                input.substring(start, end)
            } else {
                Logger.report(Exception("Currency could not be stripped for $input"))
                input
            }

            val price2 = formatPrice(price)

            return input.replaceFirst(amount, price2)
        }

        /**
         * Truncates toward zero: a price of 4.99 against 8.62 gives (1 - 0.579) * 100 = 42.1,
         * which becomes 42. The result is negative when price is above of.
         */
        private fun discountPercent(price: Double, of: Double): Int {
            return ((1.0 - (price / of)) * 100.0).toInt()
        }

    }

    override val screen = Screen.PREMIUM_PAYMENT
    override val layoutId = R.layout.fragment_premium_payment

    /**
     * Only the monthly spinner is read, which is enough because onItemSelected keeps all three in
     * step. When that view is absent, the method defaults to GOOGLE.
     */
    private val paymentMethod
        get() = PaymentMethod.values()[sPaymentMethodMonthly?.selectedItemPosition ?: 0]

    /**
     * Passed as the negation to finishWithPremiumResult on a successful payment, so brand-kit
     * setup is skipped when either set is non-empty.
     */
    internal val hasCancelledOrHeldOrders
        get() = cancelledOrderIds.isNotEmpty() || accountHoldOrderIds.isNotEmpty()

    /**
     * Replaced in onStart once disposed, so it must not be cached elsewhere across a stop/start.
     */
    internal lateinit var iab: IabHelper
    /**
     * Order ids from the per-user prefs, read once in onCreate. They mark purchases that were
     * cancelled or are on account hold.
     */
    private lateinit var cancelledOrderIds: Set<String>
    internal lateinit var accountHoldOrderIds: Set<String>

    internal var resultCode = 0
    /**
     * Shared with the billing callback classes. payWithGoogle reads errorCode together with
     * pendingPurchase, and a value of 409 sends it to the conflict dialog.
     */
    internal var json: JSONObject? = null
    /**
     * When set, its SKU picks which SKU group checkExistingPurchases searches. payWithGoogle
     * validates it instead of launching a new purchase, unless its SKU is on hold.
     */
    internal var pendingPurchase: Purchase? = null
    internal var errorCode = 0

    /**
     * SKUs of found purchases whose order is cancelled or on hold. The new SKU is added to this
     * list and passed to the purchase flow as the subscriptions being replaced.
     */
    internal var ownedSkus: List<String>? = null
    /**
     * Only the on-hold subset. Buying one of these shows the account hold dialog instead of
     * paying.
     */
    private var accountHoldSkus: List<String>? = null

    /**
     * The first inventory query also asks for details of AppConfig.inventorySkus(). Later queries
     * pass null, so the details are not fetched again.
     */
    private var inventoryLoaded = false
    /**
     * Each stays null until loaded, and also when the product does not apply to the current app
     * type (weekly only for the PDF app, annual only otherwise). A null entry falls back to the
     * default price.
     */
    private var weeklyDetails: SkuDetails? = null
    private var monthlyDetails: SkuDetails? = null
    private var annualDetails: SkuDetails? = null

    /**
     * Set by beginPremiumCheck and cleared on dismissal, so onVisibilityChanged can show the
     * dialog again if it was lost while hidden.
     */
    private var progressShowing = false
    /**
     * Empty when no argReason was passed. It is reported with the purchase analytics and forwarded
     * to the card screen.
     */
    internal lateinit var reason: String
    internal var noExistingPurchases = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reason = arguments?.getString("argReason").orEmpty()
        val p = Prefs.get(AccountState.userPrefsName())
        cancelledOrderIds = Prefs.getStringSet(p, "prefsKeyCancelledOrderIds")
        accountHoldOrderIds = Prefs.getStringSet(p, "prefsKeyAccountHoldOrderIds")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needs the activity, so it is created here rather than in onCreate. The billing key comes
        // from a string resource.
        iab = IabHelper(activity, ColorUtils.string(R.string.payment_key))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        // The PDF app keeps the layout's title; other apps get the title with their app name.
        if (!AccountState.isPdfApp())
            tvTitle.text = ColorUtils.format(R.string.choose_a_plan_to_get_started_s_etc, AppConfig.appName())

        // The weekly button always uses the PDF weekly SKU, and the annual button always uses the
        // non-PDF yearly SKU. Only the monthly SKU depends on the app type.
        bUpgradeWeekly.setOnClickListener {
            upgrade("com.dorderio.pdf.weekly.3")
        }

        bUpgradeMonthly.setOnClickListener {
            upgrade(if (AccountState.isPdfApp()) "com.dorderio.pdf.monthly.3" else "com.dorderio.monthly.2")
        }

        bUpgradeAnnually.setOnClickListener {
            upgrade("com.dorderio.yearly.2")
        }

        // Each spinner needs its own adapter instance.
        sPaymentMethodWeekly.adapter = PaymentMethodAdapter()
        sPaymentMethodMonthly.adapter = PaymentMethodAdapter()
        sPaymentMethodAnnually.adapter = PaymentMethodAdapter()

        sPaymentMethodWeekly.onItemSelectedListener = this
        sPaymentMethodMonthly.onItemSelectedListener = this
        sPaymentMethodAnnually.onItemSelectedListener = this

        // Runs before any inventory is loaded, so the Google prices shown here are the defaults
        // until checkExistingPurchases fills the details.
        updatePricesFor(paymentMethod)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Keeps the other spinners in step. Only a spinner whose position differs is set, so the calls
     * don't loop (a host may report re-selecting the same position).
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent != sPaymentMethodWeekly && sPaymentMethodWeekly?.selectedItemPosition != position)
            sPaymentMethodWeekly?.setSelection(position)

        if (parent != sPaymentMethodMonthly && sPaymentMethodMonthly?.selectedItemPosition != position)
            sPaymentMethodMonthly?.setSelection(position)

        if (parent != sPaymentMethodAnnually && sPaymentMethodAnnually?.selectedItemPosition != position)
            sPaymentMethodAnnually?.setSelection(position)

        // The position indexes PaymentMethod directly. This holds because the adapter has exactly
        // two items in enum order.
        updatePricesFor(PaymentMethod.values()[position])
    }

    /**
     * Builds the billed price text for each plan and converts weekly and annual prices to a
     * monthly figure for the large price labels. Google and card prices differ, so this runs again
     * on every method change and after the inventory loads.
     */
    private fun updatePricesFor(paymentMethod: PaymentMethod) {
        var unlockPriceWeekly: Double
        var unlockPriceMonthly: Double
        var unlockPriceAnnual: Double
        val fullPriceWeekly: String
        val fullPriceMonthly: String
        val fullPriceAnnual: String

        when (paymentMethod) {
        PaymentMethod.GOOGLE -> {
            // Micros are divided by a million, so 1990000 becomes 1.99. An introductory price
            // takes precedence over the regular one.
            unlockPriceWeekly = weeklyDetails?.let { it.introductoryPriceAmountMicros ?: it.priceAmountMicros }?.let { it / 1000000.0 } ?: 1.99
            unlockPriceMonthly = monthlyDetails?.let { it.introductoryPriceAmountMicros ?: it.priceAmountMicros }?.let { it / 1000000.0 } ?: if (AccountState.isPdfApp()) 4.99 else 7.49
            unlockPriceAnnual = annualDetails?.let { it.introductoryPriceAmountMicros ?: it.priceAmountMicros }?.let { it / 1000000.0 } ?: 59.99

            // The store's own formatted string is used when available. Otherwise the text is "$US"
            // followed by the formatted default, which replacePrice later edits.
            fullPriceWeekly = "${weeklyDetails?.let { it.introductoryPrice ?: it.price } ?: "\$US ${formatPrice(1.99)}"}"
            fullPriceMonthly = "${monthlyDetails?.let { it.introductoryPrice ?: it.price } ?: "\$US ${formatPrice(if (AccountState.isPdfApp()) 4.99 else 7.49)}"}"
            fullPriceAnnual = "${annualDetails?.let { it.introductoryPrice ?: it.price } ?: "\$US ${formatPrice(59.99)}"}"
        }
        PaymentMethod.CARD -> {
            // Card prices come from the back-end's products ("pro" plan, by period) and fall back
            // to the defaults given here.
            val cardPrices = Cache.subscriptionPrices["pro"].orEmpty()
            // A missing or non-numeric entry falls back to the default for that period.
            unlockPriceWeekly = (cardPrices["weekly"] as? Number)?.toDouble() ?: 1.95
            unlockPriceMonthly = (cardPrices["monthly"] as? Number)?.toDouble() ?: if (AccountState.isPdfApp()) 4.95 else 6.95
            unlockPriceAnnual = (cardPrices["annual"] as? Number)?.toDouble() ?: Constants.DEFAULT_ANNUAL_PREMIUM_PRICE

            fullPriceWeekly = "\$US ${formatPrice(unlockPriceWeekly)}"
            fullPriceMonthly = "\$US ${formatPrice(unlockPriceMonthly)}"
            fullPriceAnnual = "\$US ${formatPrice(unlockPriceAnnual)}"
        }
        }

        // Weekly to monthly: 1.99 / 12 * 52 = 8.62. Annual to monthly: 59.99 / 12 = 5.00. Monthly
        // stays as it is.
        unlockPriceWeekly = unlockPriceWeekly / 12 * 52
        unlockPriceAnnual = unlockPriceAnnual / 12

        tvPriceWeekly?.text = ColorUtils.format(R.string.s_per_month, replacePrice(fullPriceWeekly, unlockPriceWeekly))
        tvPriceMonthly?.text = ColorUtils.format(R.string.s_per_month, fullPriceMonthly)
        tvPriceAnnually?.text = ColorUtils.format(R.string.s_per_month, replacePrice(fullPriceAnnual, unlockPriceAnnual))
        tvBilledWeekly?.text = ColorUtils.format(R.string.billed_weekly_at_s, fullPriceWeekly)
        tvBilledMonthly?.text = ColorUtils.format(R.string.billed_monthly_at_s, fullPriceMonthly)
        tvBilledAnnually?.text = ColorUtils.format(R.string.billed_annually_at_s, fullPriceAnnual)
        // The PDF app compares monthly with the weekly monthly equivalent: 4.99 against 8.62 gives
        // 42%. Other apps compare the annual monthly equivalent with monthly: 4.999 against 7.49
        // gives 33%.
        tvBestValue?.text = ColorUtils.format(R.string.best_value_save_d, if (AccountState.isPdfApp()) discountPercent(unlockPriceMonthly, unlockPriceWeekly) else discountPercent(unlockPriceAnnual, unlockPriceMonthly))
    }

    override fun onStart() {
        super.onStart()

        // onDestroy disposes the helper, so a fresh one is built before setting up again.
        if (iab.isDisposed)
            iab = IabHelper(activity, ColorUtils.string(R.string.payment_key))

        // No callback is passed, so the setup runs without a progress dialog.
        setupIab(null)
    }

    /**
     * If setup is already done, the callback runs at once. If not, setup starts only while the
     * fragment is attached, and otherwise nothing happens and the callback never runs. The
     * progress dialog appears only when a callback is waiting for setup.
     */
    internal fun setupIab(callback: (() -> Unit)?) {
        if (iab.isSetupDone) {
            Logger.debug("Premium IAB setup already done")

            callback?.invoke()
        } else if (FragmentUtils.isAttached(this)) {
            Logger.debug("Premium IAB setup start")

            if (callback != null)
                showProgressAndLockOrientation()

            var error: Throwable? = null

            try {
                iab.startSetup(SetupFinishedListener(this, callback ?: {}))
            } catch (e: Throwable) {
                error = e
                Logger.log(Log.ERROR, e)
            }

            // Only an exception thrown synchronously by startSetup reaches here. Closing the
            // dialog finishes the activity; choosing feedback sends "setup_failed".
            if (error != null) {
                activity?.let {
                    AccountState.showIabErrorDialog(
                        it,
                        onClose = { activity?.finish() },
                        onFeedback = { showIabFailedFeedbackForm("setup_failed") }
                    )
                }
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // A check still pending while the fragment was hidden gets its dialog and lock back when
        // the fragment is visible again.
        if (visible && progressShowing && !isOrientationLocked())
            showProgressAndLockOrientation()
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            iab.dispose()
        } catch (e: Throwable) {
            Logger.log(Log.ERROR, e)
        }
    }

    override fun onActivityResult(requestCode: Int, responseCode: Int, data: Intent?) {
        // The purchase flow's result arrives here and is handed to the helper, which reports it to
        // the purchase listener.
        iab.handleActivityResult(requestCode, responseCode, data)
    }

    /**
     * Shows progress, refreshes the account, then decides. A premium account with cancelled or
     * held orders still runs the action so the user can subscribe again. Premium with neither
     * finishes at once. When offline, the progress is dismissed and the action is dropped. Any
     * other result, including an unconnected but not offline state, runs the action.
     */
    internal fun ifNotPremium(action: () -> Unit) {
        beginPremiumCheck()

        Logger.debug("Premium check start")

        Network.refreshPremiumStatus(activity) { connected ->
            if (connected && AccountState.isPremium()) {
                if (cancelledOrderIds.isNotEmpty()) {
                    Logger.debug("Premium check subscription cancelled, executing action")

                    action()
                } else if (accountHoldOrderIds.isNotEmpty()) {
                    Logger.debug("Premium check account hold, executing action")

                    action()
                } else {
                    Logger.debug("Premium check already unlocked, cancelling action")

                    finishWithPremiumResult(true)
                }
            } else if (AccountState.isOffline(activity)) {
                Logger.debug("Premium check no connection, cancelling action")

                dismissProgressAndUnlockOrientation()
            } else {
                Logger.debug("Premium check locked, executing action")

                action()
            }
        }
    }

    /**
     * Queries owned purchases, loading product details on the first call. It picks one purchase to
     * validate on the server; with none, or when the query fails, it runs the callback and
     * dismisses progress.
     */
    internal fun checkExistingPurchases(callback: (() -> Unit)?) {
        beginPremiumCheck()

        Logger.debug("Premium IAB checking existing purchases")

        iab.queryInventoryAsync(true, if (inventoryLoaded) null else AppConfig.inventorySkus(), object : IabHelper.QueryInventoryFinishedListener {
            override fun onQueryInventoryFinished(inventory: Inventory?) {
                if (inventory != null) {
                    if (!inventoryLoaded) {
                        weeklyDetails = if (AccountState.isPdfApp()) inventory.getSkuDetails("com.dorderio.pdf.weekly.3") else null
                        monthlyDetails = inventory.getSkuDetails(if (AccountState.isPdfApp()) "com.dorderio.pdf.monthly.3" else "com.dorderio.monthly.2")
                        annualDetails = if (AccountState.isPdfApp()) null else inventory.getSkuDetails("com.dorderio.yearly.2")
                        inventoryLoaded = true

                        val pm = paymentMethod

                        // Prices are redrawn only when Google is selected, since card prices do
                        // not depend on the store details.
                        if (pm == PaymentMethod.GOOGLE)
                            updatePricesFor(pm)
                    }

                    val skus = AccountState.findPurchases(
                        inventory,
                        when {
                            pendingPurchase?.sku?.contains("yearly") == true -> AppConfig.yearlySkus()
                            AccountState.isPdfApp() -> if (pendingPurchase?.sku?.contains("monthly") == true) AppConfig.monthlySkus() else AppConfig.defaultSkus()
                            else -> AppConfig.defaultSkus()
                        },
                        true
                    )

                    accountHoldSkus = skus.filter { accountHoldOrderIds.contains(it.orderId) }.map { it.sku }

                    ownedSkus = skus.filter {
                        cancelledOrderIds.contains(it.orderId) || accountHoldOrderIds.contains(it.orderId)
                    }.map { it.sku }

                    // Preference order: an auto-renewing purchase with payment received, then an
                    // auto-renewing trial, then any purchase whose order is not cancelled, then
                    // the last one found. An empty list gives null.
                    val purchase =
                        skus.firstOrNull { it.isAutoRenewing && PaymentState.RECEIVED.matches(it) }
                            ?: skus.firstOrNull { it.isAutoRenewing && PaymentState.TRIAL.matches(it) }
                            ?: skus.firstOrNull { it.orderId !in cancelledOrderIds }
                            ?: skus.lastOrNull()

                    if (purchase != null) {
                        Logger.debug("Premium IAB found existing purchase")

                        // A purchase whose order was cancelled is remembered in prefs and
                        // validated with cancel set.
                        val cancelledInApp = cancelledOrderIds.contains(purchase.orderId)

                        if (cancelledInApp)
                            Prefs.setFlag(Prefs.get(AccountState.userPrefsName()), "prefsKeyCancelledInApp")

                        validateIabReceiptOnServer(purchase, cancelledInApp)
                    } else {
                        Logger.debug("Premium IAB no existing purchases")

                        // Set only when the inventory loaded but held no purchase. A failed query
                        // leaves it unchanged.
                        noExistingPurchases = true

                        callback?.invoke()
                        dismissProgressAndUnlockOrientation()
                    }
                } else {
                    Logger.warn("Premium IAB failed to get inventory")

                    callback?.invoke()
                    dismissProgressAndUnlockOrientation()
                }
            }
        })
    }

    /**
     * The callback object receives cancel, the purchase and justPurchased, and handles the
     * server's answer.
     */
    internal fun validateIabReceiptOnServer(purchase: Purchase, cancel: Boolean = false, justPurchased: Boolean = false) {
        beginPremiumCheck()

        Logger.debug("Premium IAB validating purchase ${purchase.orderId}, auto renewing ${purchase.isAutoRenewing}, state ${purchase.state}")

        AccountState.validatePurchase(purchase, requireActivity(), ValidateIabReceiptCallback(this, cancel, purchase,
            justPurchased
        ))
    }

    /**
     * Before the fragment is ready, only orientation is locked. The flag lets onVisibilityChanged
     * show the dialog later.
     */
    private fun beginPremiumCheck() {
        progressShowing = true

        if (isReady)
            showProgressAndLockOrientation()
        else
            DialogUtils.lockOrientation(this)
    }

    /**
     * Returns null when detached.
     */
    private fun createDialog() = activity?.let { AccountState.showAccountHoldDialog(it) }

    /**
     * Yes opens card payment for the conflicting SKU after 100 ms on the calling thread's looper.
     * Cancel just ends the progress.
     */
    internal fun showConflictDialog(purchase: Purchase) = AlertUtils.show(
        AlertUtils.alertMessage(
            this,
            ColorUtils.format(
                R.string.the_subscription_that_was_purchased_for_this_google_account_is_already_tied_to_another_s1_account_contact_s2,
                AppConfig.appName(), ColorUtils.string(
                    R.string.premium_at_app_com
                )
            ),
            null
        ) {
            yesButton {
                Handler().postDelayed({
                    showCardPayment(purchase.sku)
                }, 100L)
            }
            cancelButton {
                dismissProgressAndUnlockOrientation()
            }
        }
    )

    /**
     * Updates any pending PDF import or convert status so the waiting screen can react, then
     * toasts, dismisses progress, sets RESULT_OK and finishes the activity. Brand-kit setup starts
     * first only when justFinish is true and AccountState asks for it.
     */
    internal fun finishWithPremiumResult(justFinish: Boolean) {
        val prefs = Prefs.get(AccountState.userPrefsName())

        val importStatus = try {
            val statusJson = prefs.getString("prefsKeyPdfImportStatus", null)
            // A missing value or "{}" means no status. A parse failure is logged and also treated
            // as none.
            if (statusJson == null || statusJson == "{}") null else ColorUtils.gson().fromJson(statusJson, ImportStatus::class.java)
        } catch (e: Throwable) {
            Logger.log(Log.ERROR, e)
            null
        }

        if (importStatus != null && importStatus.isPending()) {
            // A finished import needs no further action. Any other pending event is marked RETRY
            // with an unlocked message, then saved and its event posted again.
            if (importStatus.event == "cmdPdfImportSuccess") {
                importStatus.action = null
            } else {
                importStatus.action = FileAction.RETRY
                importStatus.updateMessage(ColorUtils.format(R.string.s_premium_unlocked, AppConfig.appName()))
            }

            Prefs.putJson(prefs, "prefsKeyPdfImportStatus", importStatus, null)
            CommandEvent(importStatus.event.orEmpty()).post(0L)
        }

        val convertStatus = try {
            val statusJson = prefs.getString("prefsKeyConvertStatus", null)
            if (statusJson == null || statusJson == "{}") null else ColorUtils.gson().fromJson(statusJson, ImportStatus::class.java)
        } catch (e: Throwable) {
            Logger.log(Log.ERROR, e)
            null
        }

        if (convertStatus != null && convertStatus.isPending()) {
            if (convertStatus.event == "cmdPdfImportSuccess") {
                convertStatus.action = null
            } else {
                convertStatus.action = FileAction.RETRY
                convertStatus.updateMessage(ColorUtils.format(R.string.s_premium_unlocked, AppConfig.appName()))
            }

            Prefs.putJson(prefs, "prefsKeyConvertStatus", convertStatus, null)
            CommandEvent(convertStatus.event.orEmpty()).post(0L)
        }

        Toaster.toast(this, ColorUtils.format(R.string.s_premium_unlocked, AppConfig.appName()))
        dismissProgressAndUnlockOrientation()

        activity?.run {
            if (justFinish && AccountState.shouldSetupBrandKit())
                startActivity<SetupBrandKitActivity>()

            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun showProgressAndLockOrientation() {
        Logger.debug("Premium showProgressAndLockOrientation")

        ProgressDialogs.showProgress(
            this,
            R.string.checking_for_existing_purchases,
            R.string.loading,
        )

        DialogUtils.lockOrientation(this)
    }

    /**
     * Both unlock calls run because orientation can be held through the base fragment and through
     * DialogUtils.
     */
    internal fun dismissProgressAndUnlockOrientation() {
        Logger.debug("Premium dismissProgressAndUnlockOrientation")

        progressShowing = false
        unlockOrientation()
        DialogUtils.releaseOrientation(this)
    }

    fun onEventMainThread(event: CommandEvent) {
        // A dismissed payment only releases the orientation; progressShowing stays set.
        when (event.command) {
            "cmdNotifyPaymentSuccessful" -> finishWithPremiumResult(!hasCancelledOrHeldOrders)
            "cmdNotifyPaymentDismissed" -> DialogUtils.releaseOrientation(this)
        }
    }

    /**
     * Logs "google" or "cc" with the SKU, then runs the upgrade only once ifNotPremium has found
     * no active premium.
     */
    private fun upgrade(sku: String) {
        val pm = paymentMethod
        val processor = when (pm) {
            PaymentMethod.GOOGLE -> "google"
            PaymentMethod.CARD -> "cc"
        }

        Analytics.logEvent("eventTappedPaymentButton", mapOf(
            "processor" to processor,
            "product" to sku
        ))

        ifNotPremium(UpgradeAction(this, pm, sku))
    }

    /**
     * A pending purchase with a 409 error opens the conflict dialog. Unfinished setup shows a
     * connection alert. Otherwise the method shows progress and either shows the hold dialog for a
     * held SKU, validates a pending unheld purchase, or launches the purchase flow. Exceptions in
     * that last part are logged at ASSERT level.
     */
    internal fun payWithGoogle(sku: String) {
        val pp = pendingPurchase

        if (pp != null && errorCode == 409) {
            Logger.debug("Premium IAB purchase conflict")

            showConflictDialog(pp)
            dismissProgressAndUnlockOrientation()
        } else if (!iab.isSetupDone) {
            Logger.debug("Premium IAB purchase failed, setup not done")

            AlertUtils.show(
                AlertUtils.alert(
                    this,
                    R.string.please_make_sure_you_are_connected_to_the_internet_and_you_have_an_active_google_account,
                    null
                ) {
                    // Retry sets billing up again before paying; contact sends the setup's response code.
                    PayWithGoogleDialog(this@PremiumPayment, sku)(this)
                }
            )

            dismissProgressAndUnlockOrientation()
        } else {
            try {
                Logger.debug("Premium IAB purchase start")

                Analytics.logPurchase(sku, reason)

                showProgressAndLockOrientation()

                if (accountHoldSkus?.run { contains(sku) } == true) {
                    dismissProgressAndUnlockOrientation()
                    createDialog()
                } else {
                    when {
                        pp != null && accountHoldSkus?.run { contains(pp.sku) } != true ->
                            validateIabReceiptOnServer(pp)
                        else ->
                            iab.launchSubscriptionPurchaseFlow(
                                activity, sku, ownedSkus?.plus(sku), PurchaseFinishedListener(
                                    this,
                                    sku
                                ))
                    }
                }
            } catch (e: Throwable) {
                Logger.log(Log.ASSERT, e)
            }
        }
    }

    internal fun showCardPayment(sku: String) {
        // Nothing opens when the host is not given by toolbarActivity.
        FragmentUtils.toolbarActivity(this)?.let {
            val fragment = DialogScreen.CARD_PAYMENT.create()
            fragment.arguments = bundleOf("argReason" to reason, "argSku" to sku)
            // The card payment screen is given the SKU and receives the same reason.
            it.showDialog(fragment)
        }
    }

    /**
     * Opens the payment feedback form; its result handler receives this fragment, the purchase and
     * the message.
     */
    internal fun showFeedbackForm(purchase: Purchase, message: String) {
        activity?.run {
            AccountState.openFeedbackForm(
                this, forPayment = true, onResult = FeedbackFormJson(this@PremiumPayment, purchase,
                    message
                )
            )
        }
    }

    /**
     * Same as showFeedbackForm, but with no purchase, for billing setup failures.
     */
    internal fun showIabFailedFeedbackForm(message: String) {
        activity?.run {
            AccountState.openFeedbackForm(
                this, forPayment = true, onResult = IabFailedFeedbackFormJson(message)
            )
        }
    }

    /**
     * The helpers from here to the end give the billing callback classes access to private state
     * and steps.
     */
    internal fun setNoExistingPurchases() {
        noExistingPurchases = true
    }

    internal fun clearProgressFlag() {
        progressShowing = false
    }

    internal fun hideProgress() {
        unlockOrientation()
        DialogUtils.releaseOrientation(this)
    }

    internal fun dismissProgress() = dismissProgressAndUnlockOrientation()

    /** Once the account was fetched again, checks once more: an unlocked premium ends the screen. */
    internal fun restartAfterAccountState() = ifNotPremium { dismissProgressAndUnlockOrientation() }

    /**
     * Each read shows a new account hold dialog instead of returning a stored one.
     */
    internal val premiumDialog get() = createDialog()

    internal val screenVisible get() = isShown

    internal fun onSupportDismissed() = dismissProgressAndUnlockOrientation()
}
