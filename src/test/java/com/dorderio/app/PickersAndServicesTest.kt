package com.dorderio.app

import android.app.Activity
import android.content.Intent
import android.view.View
import com.android.vending.IabHelper
import com.dorderio.app.activity.PremiumFeaturesActivity
import com.dorderio.app.activity.businesscard.CardOnboardingActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.businesscard.main.DigitalCards
import com.dorderio.app.fragments.tour.PremiumPayment
import com.dorderio.app.utilities.RedirectTarget
import com.solrelix.dorderio.R
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What pickers, services and purchases tell the screens that are open. */
@RunWith(RobolectricTestRunner::class)
class PickersAndServicesTest : SignedInRun() {
    private val storeOfTheDevice = IabHelper.store

    @After
    fun restoreStore() {
        IabHelper.store = storeOfTheDevice
    }

    private fun <T : Activity> startedBy(from: Activity, type: Class<T>): T {
        val started: Intent = shadowOf(from).nextStartedActivity
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component!!.className
        assertEquals(type.name, started.component?.className ?: launcher)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    @Test
    fun aPurchaseThatUnlocksPremiumUnlocksTheOpenScreen() {
        IabHelper.store = PremiumPurchaseTest.PaidStore()
        runBlocking { Dorderio.paymentRepository.loadProducts() }
        OkHttpClient().newCall(Request.Builder().url(baseUrl + "brand/companies/dorderio/cards").header("Authorization", "Bearer $token")
            .post("""{"name":"Ann Lee","color":"#336699","card_items":[]}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
        // The user's cards, opened by their push, show the branding badge of a user who isn't premium
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .putExtra(RedirectTarget.KEY_TARGET, RedirectTarget.DIGITAL_CARD.lowerCaseName)
        val landing = Robolectric.buildActivity(LandingActivity::class.java, launch).setup().get()
        val cardsScreen = startedBy(startedBy(landing, MainActivity::class.java), CardOnboardingActivity::class.java)
        val cards = find(cardsScreen, DigitalCards::class.java) { it.view != null }
        fun badge(): View? = (0 until cards.recyclerView.childCount).firstNotNullOfOrNull { cards.recyclerView.getChildAt(it).findViewById(R.id.ivFluerBadge) }
        assertTrue(idleUntil { badge()?.visibility == View.VISIBLE })

        // The badge offers premium; paying for it closes the premium screen and unlocks the cards still open
        badge()!!.performClick()
        val premium = startedBy(startedBy(startedBy(cardsScreen, LandingActivity::class.java), MainActivity::class.java), PremiumFeaturesActivity::class.java)
        val page = premium.pageIndex(Screen.PREMIUM_PAYMENT)
        premium.selectPage(page, false)
        var payment: PremiumPayment? = null
        idleUntil { payment = premium.pageFragments[page] as? PremiumPayment; payment?.isResumed == true }
        payment!!.requireView().findViewById<View>(R.id.bUpgradeMonthly).performClick()
        assertTrue(idleUntil { premium.isFinishing })
        assertTrue(idleUntil { badge()?.visibility == View.GONE })
    }
}
