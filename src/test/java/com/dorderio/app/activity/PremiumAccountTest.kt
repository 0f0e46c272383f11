/*
 * Opens account screens the way a notification does: it passes a payload with a go key to
 * Dorderio.onNotificationOpened and builds the activity that the application then started. On a
 * signed-in run it checks that cancelling premium reaches the backend. It also checks that the
 * bonus images offer closes both on its negative button and on a cmdNotifySharedLove event.
 * Finally it checks that the credit packs show the backend's card prices, keep a picked pack, and
 * leave a store purchase unpaid with the program's error.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.SignedInRun
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.ShareYourLove
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.solrelix.dorderio.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.runBlocking

/** The account's screens that a push opens: cancel premium, the bonus images offer and the credit packs. */
@RunWith(RobolectricTestRunner::class)
class PremiumAccountTest : SignedInRun() {

    /** The activity that the push with [payload] opens, started as Android would. */
    private fun <T : Activity> openedByPush(payload: String, type: Class<T>): T {
        // The notification starts its activity from the application context, so the intent is read
        // from the application's shadow, not from an activity's.
        Dorderio.onNotificationOpened(context, JSONObject(payload))
        val started: Intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, started.component?.className)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    @Test
    fun cancelPremiumIsSentToTheBackendAndClosesTheScreen() {
        val activity = openedByPush("""{"go":"cancel_premium"}""", CancelPremiumActivity::class.java)
        activity.findViewById<View>(R.id.bCancelPremium).performClick()
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // The backend keeps what it was sent, and payments/cancel returns it; the reason must be
        // the one the screen sends.
        assertEquals("Cancel premium", JSONObject(stored("payments/cancel")).getString("reason"))
    }

    @Test
    fun theBonusImagesOfferClosesWhenDismissedOrOnceLoveIsShared() {
        val dismissed = openedByPush("""{"go":"bonus_images"}""", BonusImagesActivity::class.java)
        // single fails the test unless exactly one ShareYourLove fragment is attached.
        val offer = dismissed.supportFragmentManager.fragments.filterIsInstance<ShareYourLove>().single()
        (offer.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { dismissed.isFinishing }
        assertTrue(dismissed.isFinishing)

        val shared = openedByPush("""{"go":"bonus_images"}""", BonusImagesActivity::class.java)
        // Posting the event must be enough on its own to close the open offer.
        Event("cmdNotifySharedLove").send(0L)
        idleUntil { shared.isFinishing }
        assertTrue(shared.isFinishing)
    }

    @Test
    fun theCreditPacksShowTheBackendsCardPricesAndAPlayPurchaseEndsUnpaid() {
        // The products' prices, as the program loads them at its start
        runBlocking { Dorderio.paymentRepository.loadProducts() }
        val packs = openedByPush("""{"go":"credits"}""", CreditPacksActivity::class.java)
        val method = packs.findViewById<Spinner>(R.id.sPaymentMethod)
        // Choosing by ordinal relies on the spinner listing methods in PaymentMethod's order.
        method.setSelection(PaymentMethod.CARD.ordinal)
        idleUntil { packs.findViewById<TextView>(R.id.tvProduct1Price).text.contains("4.99") }
        assertTrue(packs.findViewById<TextView>(R.id.tvProduct1Price).text.contains("4.99"))

        method.setSelection(PaymentMethod.GOOGLE.ordinal)
        // One looper pass, so the spinner's selection callback runs before the buy button is
        // pressed.
        idleUntil { true }
        packs.findViewById<View>(R.id.bBuyCredit).performClick()
        idleUntil { ShadowToast.showedToast(context.getString(R.string.something_went_wrong)) }
        assertTrue(ShadowToast.showedToast(context.getString(R.string.something_went_wrong)))
        assertFalse(packs.isFinishing)
        // The backend's stored purchase record must mention "not found".
        assertTrue(stored("payments/purchase").contains("not found"))
    }

    @Test
    fun aPickedCreditPackStaysPickedWhenItsDetailsArriveAgain() {
        runBlocking { Dorderio.paymentRepository.loadProducts() }
        val packs = openedByPush("""{"go":"credits"}""", CreditPacksActivity::class.java)
        packs.findViewById<Spinner>(R.id.sPaymentMethod).setSelection(PaymentMethod.CARD.ordinal)
        idleUntil { packs.findViewById<TextView>(R.id.tvProduct1Price).text.contains("4.99") }
        packs.findViewById<View>(R.id.bProduct1).performClick()
        // Empty product details arriving again, followed by a price refresh, must not unpick
        // product 1: the buy button must still show its 4.99 price.
        packs.onSkuDetailsFetched(emptyList())
        packs.updatePrices(PaymentMethod.CARD)
        assertTrue(packs.findViewById<TextView>(R.id.bBuyCredit).text.contains("4.99"))
    }
}
