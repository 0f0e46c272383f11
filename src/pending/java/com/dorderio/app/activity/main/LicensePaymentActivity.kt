/*
 * Abstract screen that lists licenseable items and runs a USD license checkout through the
 * LicensePayment and Stripe flow. onCreate reads the items from the intent and drops any that are
 * already in a cart kept in the companion object. It then sets up LicensePayment and Stripe before
 * RecyclerActivity. Later lifecycle calls are forwarded to both supertypes. The cart outlives each
 * screen: finishing with addToCartRequested set rewrites it from the remaining items, while a
 * closing license confirmation empties it.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.dorderio.app.model.Asset
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Licenseable
import com.dorderio.app.utilities.LicensePayment
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.handleLicensedAssets
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.drawable
import com.dorderio.core.base.gson
import com.dorderio.core.util.ViewTintUtils
import com.dorderio.core.util.getObjectExtra
import com.dorderio.core.view.CollapsingToolbarLayoutWithScrimListener
import com.google.gson.reflect.TypeToken
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails

import kotlin.LazyThreadSafetyMode

import org.json.JSONObject

import com.solrelix.dorderio.R

abstract class LicensePaymentActivity : RecyclerActivity<Licenseable>(), LicensePayment {
    override lateinit var productVar: String
    override lateinit var licenseables: MutableList<Licenseable>
    var selectedLicenseable: Licenseable? = null
    override lateinit var previouslyLicensedAssets: List<Asset>

    override lateinit var wrapper: StripePayment.StripeWrapper

    override lateinit var licensed: List<Licenseable>
    override var inCheckout = false

    private var backNavigation = false

    override var price = 0.0
    override var paymentDescription = ""

    private var addToCartRequested = false

    override val progressView: View? by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.progressMain) }

    /**
     * Returns the live list itself, so removals made in onLicenseRemoved show through to callers.
     */
    override fun getLicenseablesCopy(): List<Licenseable> = licenseables

    override val currency get() = "USD"

    override val paymentFlow: String get() = "Licensing"

    override val shippingDetails: AddressDetails? get() = null
    override fun getBillingDetails(): PaymentSheet.BillingDetails? = null

    override fun onPaymentMethodsLoaded() {}

    override fun onPaymentStarted() {}

    override fun onLicensesUpdated() {}

    /**
     * View.VISIBLE is 0, so the screen counts as idle whenever the progress view is not visible.
     */
    override fun isIdle() = getProgressVisibility() != 0

    override fun getMenuResId() = R.menu.add_to_cart

    /**
     * Until the scrim listener sets backNavigation, the fixed value -1 is used in place of the
     * inherited icon color.
     */
    override fun getToolbarIconColor(): Int = if (backNavigation) super.getToolbarIconColor() else -1

    override fun onCreate(savedInstanceState: Bundle?) {
        val selectedLicenseable = intent.getObjectExtra<Licenseable>("item")
        licenseables = intent.getObjectExtra("argLicenseables", object : TypeToken<MutableList<Licenseable>>() {}) ?: arrayListOf<Licenseable>().apply {
            selectedLicenseable?.let { add(it) }
        }

        // A saved flag wins. Otherwise the flag is true only when the first item's licenseId
        // already appears in the cart, and false for an empty list.
        addToCartRequested = savedInstanceState?.getBoolean(ADD_TO_CART_KEY) ?: licenseables.firstOrNull()?.let { item -> cartItems.any { it.licenseId == item.licenseId } } ?: false

        // minus and filter each drop items equal to a cart entry, so the list keeps only items not
        // in the cart.
        licenseables = licenseables.asSequence().minus(cartItems).filter { it !in cartItems }.toMutableList()
        // Without an "item" extra, the first remaining item is selected, or null if none remain.
        this.selectedLicenseable = selectedLicenseable ?: licenseables.firstOrNull()

        // The fields above are assigned first, so the LicensePayment and Stripe setup already see
        // the filtered list and selection.
        super<LicensePayment>.onCreate(savedInstanceState)
        super<LicensePayment>.setUpStripe()

        super<RecyclerActivity>.onCreate(savedInstanceState)

        (getCollapsingToolbar() as? CollapsingToolbarLayoutWithScrimListener)?.setScrimListener { backNavigation ->
            this.backNavigation = backNavigation

            // The toolbar is transparent while backNavigation is false. The icon is retinted with
            // getToolbarIconColor, which reads the field just set, and the menu is rebuilt.
            setToolbarTransparent(!backNavigation)
            supportActionBar?.setHomeAsUpIndicator(ViewTintUtils.tint(drawable(getHomeAsUpIcon()), getToolbarIconColor()))
            invalidateOptionsMenu()
        }
        setTitle(R.string.confirm_and_pay)
    }

    override fun getActivity() = this

    override fun isSubscription() = false

    override fun onCreateView(savedInstanceState: Bundle?) {
        super<RecyclerActivity>.onCreateView(savedInstanceState)
        super<LicensePayment>.onCreateView(savedInstanceState)

        // Closes when nothing is left to buy, for example when every item passed in was already in
        // the cart.
        if (licenseables.isEmpty())
            finish()
    }

    override fun saveCartToIntent() {
        val licenseables = licenseables

        // Writes the list under the same key that onCreate reads, so a recreated screen gets the
        // current items back.
        intent.putExtra("argLicenseables", gson.toJson(licenseables, object : TypeToken<List<Licenseable>>() {}.type))

        super.saveCartToIntent()
    }

    override fun handlePaymentResult(joResponse: JSONObject?, joParams: JSONObject): Boolean {
        // The inherited result is ignored, and true is always returned.
        super.handlePaymentResult(joResponse, joParams)
        return true
    }

    override fun onLicensesConfirmed(
        assetsByLicenseId: Map<String, Collection<Asset>>,
        assets: List<Asset>,
        joParams: JSONObject,
        close: Boolean
    ) {
        // On close, the flag is cleared so finish leaves the emptied cart alone. The screen
        // finishes only after the new and the previously licensed assets are handled.
        if (close) {
            addToCartRequested = false
            cartItems.clear()
            setResult(Activity.RESULT_OK)
            handleLicensedAssets(assets + previouslyLicensedAssets) {
                finish()
            }
        } else {
            // Without close, only the cart entries whose license ids were just confirmed are
            // dropped.
            cartItems.removeAll { it.licenseId in assetsByLicenseId }
        }

        super.onLicensesConfirmed(assetsByLicenseId, assets, joParams, close)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super<RecyclerActivity>.onActivityResult(requestCode, resultCode, intent)
        super<LicensePayment>.onActivityResult(requestCode, resultCode, intent)
    }

    override fun finish() {
        // Keep the remaining licenseables in the cart
        if (addToCartRequested) {
            // Replaces the whole cart. For example, cart [A, B] with remaining list [C] becomes
            // [C], since A and B were filtered out of the list in onCreate.
            cartItems.clear()
            cartItems += licenseables
        }

        super.finish()
    }

    override fun onDestroy() {
        // Runs in the opposite order to onCreate, with LicensePayment first.
        super<LicensePayment>.onDestroy()
        super<RecyclerActivity>.onDestroy()
    }

    override fun onEventMainThread(event: CommandEvent) {
        super<LicensePayment>.onEventMainThread(event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.add_to_cart -> {
                // The flag must be set before finish, because finish reads it to copy the
                // remaining items into the cart.
                addToCartRequested = true
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<RecyclerActivity>.onSaveInstanceState(outState)
        super<LicensePayment>.onSaveInstanceState(outState)
        // Read back in onCreate before the cart check.
        outState.putBoolean(ADD_TO_CART_KEY, addToCartRequested)
    }

    override fun onLicenseRemoved(licenseId: String, fromOnLicensed: Boolean) {
        // The cart entry is always removed. The list removal triggers super and clear() only when
        // an item actually matched.
        cartItems.removeAll { it.licenseId == licenseId }
        if (licenseables.removeAll { it.licenseId == licenseId }) {
            super.onLicenseRemoved(licenseId, fromOnLicensed)
            clear()
        }

        if (licenseables.isEmpty() && !inCheckout)
            finish()
    }

    companion object {
        const val ADD_TO_CART_KEY = "ADD_TO_CART"

        /**
         * Shared by every instance in the process. getCartItems hands out this same list typed as
         * read-only.
         */
        private val cartItems = arrayListOf<Licenseable>()

        fun getCartItems(): List<Licenseable> = cartItems
    }
}
