/*
 * Follows a business upgrade notification from the application, through the landing and main
 * activities, to the upgrade screen, building each from the intent its predecessor recorded. With
 * products loaded beforehand, it picks the card in the payment method sheet and expects the
 * backend's monthly and annual prices. It then switches to the store method and presses monthly,
 * expecting the billing-unavailable dialog, with the user still not pro and the screen still open.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Dorderio
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.isPro
import com.dorderio.app.widget.PaymentMethodPicker
import com.solrelix.dorderio.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The business plans' screen, which a push of the "business" upgrade flow opens. */
@RunWith(RobolectricTestRunner::class)
class UpgradeBusinessTest : SignedInRun() {

    private fun <T : Activity> startedBy(from: Activity?, type: Class<T>): T {
        // With no from activity, the intent is the one the application started, as a notification
        // does.
        val started: Intent = if (from == null) shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity else shadowOf(from).nextStartedActivity
        assertEquals(type.name, started.component?.className)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    @Test
    fun theBusinessFlowShowsTheBackendsCardPricesAndAnUnpaidPurchaseLeavesTheUserOnFree() {
        // The products' prices, as the program loads them at its start
        runBlocking { Dorderio.paymentRepository.loadProducts() }
        Dorderio.onNotificationOpened(context, JSONObject("""{"go":"upgrade","flow":"business","reason":"Team up"}"""))
        // One looper pass, so that the notification's start is recorded before it is read.
        idleUntil { true }
        val landing = startedBy(null, com.dorderio.app.LandingActivity::class.java)
        // The landing starts main, and main starts the upgrade screen; each intent is read from
        // the activity before it.
        val business = startedBy(startedBy(landing, MainActivity::class.java), UpgradeBusinessActivity::class.java)
        // Waits until the monthly plan button is present before the prices are driven.
        idleUntil { business.findViewById<View>(R.id.bUpgradeMonthly) != null }

        // The payment method is picked in the program's sheet: the card shows the back-end's prices
        val spinner = business.findViewById<Spinner>(R.id.sPaymentMethod)
        val now = SystemClock.uptimeMillis()
        // A single ACTION_UP at (0, 0) is dispatched to the spinner; find then waits for the
        // PaymentMethodPicker sheet it opens to be resumed.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val picker = find(business, PaymentMethodPicker::class.java) { it.isResumed }
        // Items are clicked by ordinal, so the sheet must list methods in PaymentMethod order.
        picker.onItemClick(picker.requireView(), PaymentMethod.CARD.ordinal)
        val monthly = business.findViewById<TextView>(R.id.bUpgradeMonthly)
        idleUntil { monthly.text.contains("19.99") }
        assertTrue(monthly.text.toString(), monthly.text.contains("19.99"))
        // The annual price comes from the same loaded products, so it is checked as soon as the
        // monthly one shows.
        assertTrue(business.findViewById<TextView>(R.id.bUpgradeAnnually).text.contains("199.99"))

        // Google Play can't sell here: the program says so, and the plan stays locked
        spinner.setSelection(PaymentMethod.GOOGLE.ordinal)
        monthly.performClick()
        // Waits for any dialog; the latest must be an AlertDialog, or the cast fails the test.
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        assertEquals(context.getString(R.string.in_app_billing_is_unavailable), message.toString())
        assertFalse(isPro)
        assertFalse(business.isFinishing)
    }
}
