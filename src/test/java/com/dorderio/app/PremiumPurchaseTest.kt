/*
 * Checks the monthly upgrade from a pro-only action against two store answers. The device's own
 * store leaves premium locked and shows a cancelled-payment toast. PaidStore's paid purchase must
 * unlock premium, close the premium screen, and be stored by the backend. Each test signs in
 * through a local backend shared by the class, loads products, and reaches the payment page
 * through openPaymentFromAProOnlyAction. The store found when the test instance was created is
 * restored after each test.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.android.vending.IabHelper
import com.android.vending.IabResult
import com.android.vending.Inventory
import com.android.vending.Purchase
import com.dorderio.app.activity.PremiumFeaturesActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.tour.PremiumPayment
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.isPro
import com.dorderio.app.utilities.openPaywall
import com.solrelix.dorderio.R
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A pro-only action opens the premium screen; what the store answers decides whether premium unlocks. */
@RunWith(RobolectricTestRunner::class)
class PremiumPurchaseTest {
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            baseUrl = backend.start(0)
            backend.addUser("ann@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /** A store on which every purchase is paid: only tests have one. */
    class PaidStore : IabHelper.Store {
        /**
         * Connect always succeeds, so setup never stops the purchase.
         */
        override fun connect(context: Context, publicKey: String) = IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "connected")
        override fun queryInventory(skus: List<String>?) = Inventory()
        /**
         * Answers at once with a paid purchase whose JSON echoes the requested sku. Its order id
         * GPA.1 is the value the backend check reads back.
         */
        override fun purchase(activity: Activity, sku: String, oldSkus: List<String>?, listener: IabHelper.OnIabPurchaseFinishedListener) =
            listener.onIabPurchaseFinished(IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "paid"),
                Purchase("""{"orderId":"GPA.1","productId":"$sku","purchaseState":1,"autoRenewing":true,"purchaseToken":"t1"}""", "sig"))
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var authToken: String
    /**
     * Read when the test instance is created, before PaidStore is installed.
     */
    private val storeOfTheDevice = IabHelper.store

    @Before
    fun signIn() {
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        // Kept for the test's own authorised request to read the backend's purchase record.
        authToken = answer.getString("auth_token")
        Utils.saveLogin(context, answer, "secret", false, false, null, null)
        // The products' prices, as the program loads them at its start
        runBlocking { Dorderio.paymentRepository.loadProducts() }
    }

    @After
    fun restoreStore() {
        IabHelper.store = storeOfTheDevice
    }

    /**
     * Polls at most 200 rounds with 25 ms sleeps, about 5 seconds of sleeping, and returns without
     * failing on timeout. Callers assert after it.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Takes the next started intent, checks its target class, and builds that activity. An intent
     * with no component counts as the launcher activity.
     */
    private fun <T : Activity> startedBy(from: Activity, type: Class<T>): T {
        val started: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, started.component?.className ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component!!.className)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    /** Taps a premium template while not premium, follows the upgrade redirect and shows the payment page. */
    private fun openPaymentFromAProOnlyAction(): Pair<PremiumFeaturesActivity, PremiumPayment> {
        // Built without an intent. openPaywall makes main start landing, which leads to main again
        // and then to the premium screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.openPaywall("Pick premium template")
        val landing = startedBy(main, LandingActivity::class.java)
        val premium = startedBy(startedBy(landing, MainActivity::class.java), PremiumFeaturesActivity::class.java)
        val page = premium.pageIndex(Screen.PREMIUM_PAYMENT)
        premium.selectPage(page, false)
        var payment: PremiumPayment? = null
        // The fragment may not be in pageFragments at once, so each round re-reads it until it is
        // resumed.
        idleUntil { payment = premium.pageFragments[page] as? PremiumPayment; payment?.isResumed == true }
        return premium to payment!!
    }

    @Test
    fun thePremiumScreenShowsTheBackendsPricesAndAnUnpaidAnswerKeepsPremiumLocked() {
        val (premium, payment) = openPaymentFromAProOnlyAction()
        val view = payment.requireView()
        // With the card method, the monthly text must show the price formatted from 6.95, the
        // figure expected from the products loaded in signIn.
        view.findViewById<Spinner>(R.id.sPaymentMethodMonthly).setSelection(PremiumPayment.PaymentMethod.CARD.ordinal)
        idleUntil { view.findViewById<TextView>(R.id.tvBilledMonthly).text.contains(PremiumPayment.formatPrice(6.95)) }
        assertTrue(view.findViewById<TextView>(R.id.tvBilledMonthly).text.contains(PremiumPayment.formatPrice(6.95)))

        view.findViewById<Spinner>(R.id.sPaymentMethodMonthly).setSelection(PremiumPayment.PaymentMethod.GOOGLE.ordinal)
        // Lets the spinner's selection take effect before the click, so the click uses the store
        // payment method.
        shadowOf(Looper.getMainLooper()).idle()
        view.findViewById<android.view.View>(R.id.bUpgradeMonthly).performClick()
        idleUntil { ShadowToast.showedToast(context.getString(R.string.payment_cancelled)) }
        assertTrue(ShadowToast.showedToast(context.getString(R.string.payment_cancelled)))
        assertFalse(isPro)
        assertFalse(premium.isFinishing)
    }

    @Test
    fun aPaidAnswerIsValidatedThroughTheBackendAndUnlocksPremium() {
        IabHelper.store = PaidStore()
        val (premium, payment) = openPaymentFromAProOnlyAction()
        payment.requireView().findViewById<android.view.View>(R.id.bUpgradeMonthly).performClick()
        idleUntil { premium.isFinishing }
        assertTrue(premium.isFinishing)
        assertTrue(isPro)
        assertTrue(ShadowToast.showedToast(context.getString(R.string.s_premium_unlocked, AppConfig.appName())))

        // Reads the backend's stored purchase with the signed-in token. Its order_id must be the
        // one PaidStore returned.
        val stored = OkHttpClient().newCall(Request.Builder().url(baseUrl + "payments/purchase").header("Authorization", "Bearer $authToken").build()).execute()
        assertEquals("GPA.1", JSONObject(stored.body!!.string()).getString("order_id"))
    }
}
