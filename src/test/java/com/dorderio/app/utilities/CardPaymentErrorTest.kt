/*
 * Runs under the German qualifier. It opens the paywall from MainActivity and follows the started
 * intents through LandingActivity and MainActivity to PremiumFeaturesActivity. There it picks card
 * payment on the monthly plan and taps upgrade. The failure alert must show the processor's
 * English message unchanged. Its neutral button copies that message and opens a Google Translate
 * link whose target language is taken from the locale.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Dorderio
import com.dorderio.app.LandingActivity
import com.dorderio.app.Screen
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.PremiumFeaturesActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.tour.PremiumPayment
import com.solrelix.dorderio.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A card payment that fails tells the processor's own message, which a user of another language can translate. */
@RunWith(RobolectricTestRunner::class)
class CardPaymentErrorTest : SignedInRun() {

    /**
     * Builds the activity from the intent that `from` started last; each call takes that intent
     * off the queue.
     */
    private fun <T : Activity> startedBy(from: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()

    @Test
    @Config(qualifiers = "de")
    fun aFailedCardShowsItsMessageWithATranslation() {
        // runBlocking holds the test until the products are loaded, before any screen is built.
        runBlocking { Dorderio.paymentRepository.loadProducts() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.openPaywall("Pick premium template")
        val landing = startedBy(main, LandingActivity::class.java)
        // The paywall passes through LandingActivity and a new MainActivity before
        // PremiumFeaturesActivity, and each hop uses up one started intent.
        val premium = startedBy(startedBy(landing, MainActivity::class.java), PremiumFeaturesActivity::class.java)
        val page = premium.pageIndex(Screen.PREMIUM_PAYMENT)
        premium.selectPage(page, false)
        val payment = find(premium, PremiumPayment::class.java) { it.isResumed }
        // The enum ordinal is used as the spinner position, so the spinner entries must be in the
        // same order as PaymentMethod.
        payment.requireView().findViewById<Spinner>(R.id.sPaymentMethodMonthly).setSelection(PremiumPayment.PaymentMethod.CARD.ordinal)
        // Gives pending main-thread work from the selection a chance to run before the upgrade
        // tap.
        idleUntil { true }
        payment.requireView().findViewById<android.view.View>(R.id.bUpgradeMonthly).performClick()

        // The payment sheet of this machine takes no card: its message is shown as it came
        var alert: AlertDialog? = null
        // Only a showing AlertDialog with a non-empty neutral button counts, so other dialogs that
        // might be open are skipped.
        idleUntil { alert = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.getButton(AlertDialog.BUTTON_NEUTRAL)?.text?.isNotEmpty() == true }; alert != null }
        val message = alert!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals("Card payments are not available", message)
        // The failed payment leaves the user without pro.
        assertFalse(isPro)

        alert!!.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        idleUntil { clipboard.primaryClip != null }
        assertEquals(message, clipboard.primaryClip!!.getItemAt(0).text.toString())
        val translation = shadowOf(premium).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, translation.action)
        // tl=de comes from the qualifier, and the message is form-encoded with + for spaces; the
        // URL itself is the failure text.
        assertTrue(translation.dataString!!, translation.dataString!!.startsWith("https://translate.google.com/?sl=auto&tl=de&text=Card+payments+are+not+available"))
    }
}
