/*
 * Lists items the user can license and takes payment for them through Stripe, joining a
 * recycler-list fragment base with the LicensePayment interface's default methods. Many overrides
 * simply forward to those defaults with explicit super<...> calls, because both supertypes declare
 * members with the same names. Where both supertypes have a lifecycle hook, the overrides here fix
 * the order in which the two run. The licenseables list is read from the "argLicenseables"
 * argument, written back by saveLicenseablesArgument, shrunk as licenses are granted, and shown as
 * the list items. Once that list is empty and no payment is processing, the screen closes.
 */
package com.dorderio.app.fragments.editor

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.solrelix.dorderio.R
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.model.Asset
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.LicensePayment
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.canCreateWorkspace
import com.dorderio.app.utilities.hasBusinessWorkspace
import com.dorderio.app.utilities.isUserSignedIn
import com.dorderio.app.utilities.showLicensedAssets
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.gson
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.logException
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.toJson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.stripe.android.Stripe
import com.stripe.android.model.SetupIntent
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails

import java.util.concurrent.CancellationException

import org.json.JSONObject

/**
 * Abstract, so a concrete subclass supplies whatever neither supertype nor this class implements.
 */
abstract class LicensePaymentScreen : RecyclerScreenFragment<Licenseable>(), LicensePayment {
    override lateinit var wrapper: StripePayment.StripeWrapper
    override lateinit var productVar: String
    override lateinit var licenseables: MutableList<Licenseable>
    override lateinit var licensed: List<Licenseable>
    override var amount: Double = 0.0
    override lateinit var previouslyLicensedAssets: List<Asset>
    override var isProcessing: Boolean = false
    /**
     * Looked up by the R.id.progressMain id through the delegate; isIdle reads its visibility to
     * decide whether the screen is busy.
     */
    override val progressView: View? by ViewIdDelegate<View>(this, R.id.progressMain, true)
    override var selectedLicenseId: String = ""

    override fun onPaymentIntentResult(response: String, method: String, parameters: JSONObject?) =
        super<LicensePayment>.onPaymentIntentResult(response, method, parameters)

    /**
     * These three payment callbacks do nothing here; the screen reacts to onLicenseGranted and
     * onAssetsDownloadSuccess instead.
     */
    override fun onPaymentCancelled() {}
    override fun onPaymentDismissed() {}
    override fun onPaymentFinished() {}
    override suspend fun processPayment(
        setupIntent: SetupIntent?,
        parameters: JSONObject,
        paymentMethod: PaymentMethod,
        markUsageAsApplied: Boolean,
        sendCredentials: Boolean
    ) = super<LicensePayment>.processPayment(setupIntent, parameters, paymentMethod, markUsageAsApplied, sendCredentials)

    override fun confirmPayment(
        clientSecret: String,
        parameters: String,
        price: Double,
        token: String,
        handlePayment: suspend (SetupIntent) -> Unit
    ) = super<LicensePayment>.confirmPayment(clientSecret, parameters, price, token, handlePayment)

    override suspend fun confirmSetupIntent(intent: SetupIntent, token: String) =
        super<LicensePayment>.confirmSetupIntent(intent, token)

    override fun onLicenseSelected(id: String, longPress: Boolean) = super<LicensePayment>.onLicenseSelected(id, longPress)
    override fun isPaymentEnabled(): Boolean = super<LicensePayment>.isPaymentEnabled()

    /**
     * Writes under the same key onCreate reads, so a recreated fragment restores the current,
     * possibly shrunk, list rather than the one first passed in.
     */
    override fun saveLicenseablesArgument() {
        arguments?.putString(
            "argLicenseables",
            gson.toJson(licenseables, object : TypeToken<MutableList<Licenseable>>() {}.type)
        )
        super<LicensePayment>.saveLicenseablesArgument()
    }

    override fun onLicenseGranted(licenseId: String, fromOnLicensed: Boolean) {
        // removeAll returns true only when something matched, and it drops every entry with that
        // id at once. With [A, B], granting A leaves [B] and refreshes the list; granting A again
        // matches nothing, so the super call and refresh are skipped.
        if (licenseables.removeAll { it.licenseId == licenseId }) {
            super<LicensePayment>.onLicenseGranted(licenseId, fromOnLicensed)
            notifyDataSetChanged()
        }

        // Runs even when nothing was removed, so a grant on an already empty list still closes.
        // While a payment is processing the close is held back.
        if (licenseables.isEmpty() && !isProcessing)
            close()
    }

    override fun onPaymentStarted() = super<LicensePayment>.onPaymentStarted()

    override fun onPaymentFailure(errorCode: String, errorMsg: String, price: Double?, currency: String?) =
        super<LicensePayment>.onPaymentFailure(errorCode, errorMsg, price, currency)

    override fun onPurchaseComplete(newUser: Boolean, response: String, errorMsg: String,  price: Double?, currency: String?) =
        super<LicensePayment>.onPurchaseComplete(newUser, response, errorMsg, price, currency)

    override fun onAssetsDownloadSuccess(
        assetsByLicenseId: Map<String, Collection<Asset>>,
        assets: List<Asset>,
        joParams: JSONObject,
        close: Boolean
    ) {
        // With close set, the downloaded assets are shown and the screen closes; otherwise an
        // in-progress payment is finished. The interface default runs last in every case.
        if (close) {
            // The new assets come first, then the earlier ones. With no toolbar activity nothing
            // is shown, but close still runs.
            toolbarActivity?.let { showLicensedAssets(it, assets + previouslyLicensedAssets) }
            close()
        } else if (isProcessing) {
            finishPayment()
        }
        super<LicensePayment>.onAssetsDownloadSuccess(assetsByLicenseId, assets, joParams, close)
    }

    /**
     * The list must be assigned before either super onCreate runs. Missing or unreadable JSON
     * leaves an empty list, never null, and setUpViews then dismisses the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        var parsed: MutableList<Licenseable>? = null
        val json = arguments?.getString("argLicenseables")
        if (json != null) {
            val type = object : TypeToken<MutableList<Licenseable>>() {}.type
            // Wrapping in Result lets the error type be checked below; CancellationException is
            // rethrown so it is not treated as a parse failure.
            val result: Result<MutableList<Licenseable>?> = try {
                // Gson can return null here, for example for empty input, and that case falls
                // through to the empty-list default.
                Result.success(gson.fromJson<MutableList<Licenseable>?>(json, type))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Result.failure(t)
            }
            val error = result.exceptionOrNull()
            if (error == null) {
                parsed = result.getOrNull()
            } else if (error is JsonSyntaxException && error.message?.contains("duplicate key") == true) {
                logWarning("Duplicate JSON key, falling back to remove duplicates and retry", error)
                // Parsing into a generic structure drops the duplicate keys, then the cleaned JSON is parsed again
                val retried: Result<MutableList<Licenseable>?> = try {
                    Result.success(
                        gson.fromJson(json, object : TypeToken<Any>() {})?.let {
                            // The intermediate value is serialized again and parsed with the
                            // original list type; a null intermediate yields null, handled like
                            // missing JSON.
                            gson.fromJson<MutableList<Licenseable>?>(it.toJson(), type)
                        }
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Result.failure(t)
                }
                val retryError = retried.exceptionOrNull()
                // A second failure is logged with the type and the raw JSON in the message, and
                // parsed stays null.
                if (retryError == null) parsed = retried.getOrNull()
                else logException(Exception("Extra $type cannot be deserialized from $json", retryError))
            } else {
                logException(Exception("Extra $type cannot be deserialized from $json", error))
            }
        }
        licenseables = parsed ?: ArrayList()
        super<LicensePayment>.onCreate(savedInstanceState)
        super<RecyclerScreenFragment>.onCreate(savedInstanceState)
    }

    override fun setUpViews(savedInstanceState: Bundle?) {
        super<RecyclerScreenFragment>.setUpViews(savedInstanceState)
        // Payment state is restored only after the base fragment has built its views, and before
        // the emptiness check below.
        super<LicensePayment>.onCreateSavedState(savedInstanceState)

        if (licenseables.isEmpty())
            close()
    }

    /**
     * This no-argument onCreate is a separate overload from the lifecycle one and only forwards to
     * the interface default.
     */
    override fun onCreate() = super<LicensePayment>.onCreate()

    override fun onLicenseablesChanged(licenseables: List<Licenseable>) =
        super<LicensePayment>.onLicenseablesChanged(licenseables)

    override fun startBusinessUpsell() {
        // Only a signed-in user who may create a workspace and has no business workspace yet is
        // sent to AccountSetupActivity with request code 9201. If the activity is null, nothing
        // starts and the default upsell is not called either.
        if (isUserSignedIn() && canCreateWorkspace() && !hasBusinessWorkspace()) {
            activity?.let {
                createIntent(it, AccountSetupActivity::class.java, "argCreateWorkspaceFlow" to true, "argReason" to "Business upsell")
            }?.let { startActivityForResult(it, 9201) }
        } else super<LicensePayment>.startBusinessUpsell()
    }

    override fun onEventMainThread(event: CommandEvent) =
        super<LicensePayment>.onEventMainThread(event)

    /**
     * The interface's teardown runs before the fragment's, the same order onCreate uses.
     */
    override fun onDestroy() {
        super<LicensePayment>.onDestroy()
        super<RecyclerScreenFragment>.onDestroy()
    }

    /**
     * Stripe is set up before the base fragment's onActivityCreated runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super<LicensePayment>.initStripe()
        super<RecyclerScreenFragment>.onActivityCreated(savedInstanceState)
    }

    /**
     * Both handlers get every call, the base fragment first; no request code is filtered here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super<RecyclerScreenFragment>.onSaveInstanceState(outState)
        super<LicensePayment>.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<RecyclerScreenFragment>.onActivityResult(requestCode, resultCode, data)
        super<LicensePayment>.onActivityResult(requestCode, resultCode, data)
    }

    override fun getTitle() = super<LicensePayment>.getTitle()
    override fun getPrice() = super<LicensePayment>.getPrice()
    override fun getLicenseCount() = super<LicensePayment>.getLicenseCount()
    /**
     * Currency and payment source are fixed, whatever items are listed.
     */
    override fun getCurrency(): String = "USD"
    override fun getPaymentSource(): String = "Licensing"
    override fun getPaymentToken() = super<LicensePayment>.getPaymentToken()
    /**
     * The user cannot cancel a payment once it has started from this screen.
     */
    override fun canCancelPayment(): Boolean = false
    override val toolbarActivity: ToolbarActivity? get() = toolbarActivity()
    
    override fun setProgressVisible(visible: Boolean) { super<LicensePayment>.setProgressVisible(visible) }
    /**
     * No shipping or billing details are prefilled for the payment sheet.
     */
    override fun getShippingDetails(): AddressDetails? = null
    override fun getBillingDetails(): PaymentSheet.BillingDetails? = null
    /**
     * A missing progress view also counts as idle, because a null visibility is never equal to
     * View.VISIBLE.
     */
    override fun isIdle(): Boolean = progressView?.visibility != View.VISIBLE
    override fun getAnalyticsSource(): String = super<LicensePayment>.getAnalyticsSource()
    override fun onProductPaymentStart() = super<LicensePayment>.onProductPaymentStart()
    override fun onProductPaymentEnd() = super<LicensePayment>.onProductPaymentEnd()

    override fun createStripe(publicKey: String): Stripe? = super<LicensePayment>.createStripe(publicKey)
    override fun initStripe() = super<LicensePayment>.initStripe()

    /**
     * Forwards to processPaymentResponse, a differently named interface method, and reports the
     * response as handled even if processing did not succeed.
     */
    override fun handlePaymentResponse(stripeId: JSONObject?, apiResponse: JSONObject): Boolean {
        super<LicensePayment>.processPaymentResponse(stripeId, apiResponse)
        return true
    }

    /**
     * Returns the live list, so removals in onLicenseGranted appear on the next notifyDataSetChanged.
     */
    override fun getCachedItems(): List<Licenseable> = licenseables

    /** The list loads what the screen sells. */
    override fun defaultItems(): List<Licenseable> = getCachedItems()

}
