/*
 * Checks the two ways out of the dialog shown when billing setup fails during a monthly upgrade:
 * retrying, and contacting support. Before each test the user signs in against a local backend
 * shared by the class and products are loaded. The billing store is then replaced by one whose
 * connect reports billing unavailable. payMonthlyWithGoogle walks from a pro-only action through
 * landing and main to the payment page, then waits for the failure dialog. The store found when
 * the test instance was created is restored after each test.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.android.vending.IabHelper
import com.android.vending.IabResult
import com.android.vending.Inventory
import com.dorderio.app.activity.PremiumFeaturesActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.tour.PremiumPayment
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A billing setup that failed: paying with Google asks to retry the setup or to contact support. */
@RunWith(RobolectricTestRunner::class)
class PremiumBillingSetupTest {
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            baseUrl = backend.start(0)
            backend.addUser("bea@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /** A store that can't be reached. */
    private class UnreachableStore : IabHelper.Store {
        /**
         * Setup fails at connect with the billing-unavailable code, which is the code the support
         * mail is expected to carry.
         */
        override fun connect(context: Context, publicKey: String) =
            IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "unreachable")
        override fun queryInventory(skus: List<String>?) = Inventory()
        /**
         * Throws, so any purchase attempted while setup has failed shows up as a test error.
         */
        override fun purchase(activity: Activity, sku: String, oldSkus: List<String>?, listener: IabHelper.OnIabPurchaseFinishedListener) =
            throw AssertionError("nothing is bought before billing is set up")
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val storeOfTheDevice = IabHelper.store

    @Before
    fun signIn() {
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val body = FormBody.Builder().add("emailAddress", "bea@example.com").add("password", "secret").build()
        // Signs in through the backend's app login form. The JSON answer is saved as the app's
        // login, so screens opened later act as this user.
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        Utils.saveLogin(context, answer, "secret", false, false, null, null)
        runBlocking { Dorderio.paymentRepository.loadProducts() }
        IabHelper.store = UnreachableStore()
    }

    @After
    fun restoreStore() {
        IabHelper.store = storeOfTheDevice
    }

    /**
     * Polls up to 600 rounds with 25 ms sleeps and returns without failing on timeout.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * An intent without a component is taken to aim at the launcher activity.
     */
    private fun <T : Activity> startedBy(from: Activity, type: Class<T>): T {
        val started: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, started.component?.className ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component!!.className)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    /** Opens the payment page from a pro-only action and taps the monthly plan, to be paid with Google. */
    private fun payMonthlyWithGoogle(): PremiumFeaturesActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.openPaywall("Pick premium template")
        val landing = startedBy(main, LandingActivity::class.java)
        val premium = startedBy(startedBy(landing, MainActivity::class.java), PremiumFeaturesActivity::class.java)
        val page = premium.pageIndex(Screen.PREMIUM_PAYMENT)
        premium.selectPage(page, false)
        var payment: PremiumPayment? = null
        idleUntil { payment = premium.pageFragments[page] as? PremiumPayment; payment?.isResumed == true }
        payment!!.requireView().findViewById<android.view.View>(R.id.bUpgradeMonthly).performClick()
        idleUntil { googlePaymentDialog() != null }
        return premium
    }

    /**
     * Returns the latest alert only if it is showing and carries the connect-to-the-internet
     * message; otherwise it returns null.
     */
    private fun googlePaymentDialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf {
        it.isShowing && it.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString() ==
            context.getString(R.string.please_make_sure_you_are_connected_to_the_internet_and_you_have_an_active_google_account)
    }

    @Test
    fun retrySetsBillingUpAgainAndGoesOnToThePurchaseWhichEndsUnpaid() {
        val premium = payMonthlyWithGoogle()
        // The device's store is put back before retrying, so the retried setup and the purchase go
        // to that store. That store's answer ends as a cancelled payment.
        IabHelper.store = storeOfTheDevice
        googlePaymentDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowToast.showedToast(context.getString(R.string.payment_cancelled)) }
        assertTrue(ShadowToast.showedToast(context.getString(R.string.payment_cancelled)))
        assertFalse(isPro)
        assertFalse(premium.isFinishing)
    }

    @Test
    fun contactSendsTheSetupsResponseCodeToSupport() {
        val mailApp = ComponentName("mail.app", "mail.app.Compose")
        // Registers a fake mail composer for mailto SENDTO intents, so such an intent resolves to
        // an activity.
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(mailApp)
            addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto"); addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val premium = payMonthlyWithGoogle()
        googlePaymentDialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Runs the click's queued work so the mail intent has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Skips the other activities the premium screen started earlier and takes the first SENDTO
        // intent. first throws if there is none.
        val mailed = generateSequence { shadowOf(premium).nextStartedActivity }.first { it.action == Intent.ACTION_SENDTO }
        // The mail body is JSON, and its iab_status must equal the code the failing connect
        // returned.
        val sent = JSONObject(mailed.getStringExtra(Intent.EXTRA_TEXT)!!)
        assertEquals("payment_issue", sent.getString("reason"))
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.toString(), sent.getString("iab_status"))
    }
}
