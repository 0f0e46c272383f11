package com.dorderio.app.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.dorderio.app.Dorderio
import com.dorderio.app.SignedInRun
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.Referral
import com.solrelix.dorderio.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The premium account's screens that a push opens: cancel premium and the bonus images offer. */
@RunWith(RobolectricTestRunner::class)
class PremiumAccountTest : SignedInRun() {

    /** The activity that the push with [payload] opens, started as Android would. */
    private fun <T : Activity> openedByPush(payload: String, type: Class<T>): T {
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
        assertEquals("Cancel premium", JSONObject(stored("payments/cancel")).getString("reason"))
    }

    @Test
    fun theBonusImagesOfferClosesWhenDismissedOrOnceLoveIsShared() {
        val dismissed = openedByPush("""{"go":"bonus_images"}""", BonusImagesActivity::class.java)
        val offer = dismissed.supportFragmentManager.fragments.filterIsInstance<Referral>().single()
        offer.requireView().findViewById<View>(R.id.bCancel).performClick()
        idleUntil { dismissed.isFinishing }
        assertTrue(dismissed.isFinishing)

        val shared = openedByPush("""{"go":"bonus_images"}""", BonusImagesActivity::class.java)
        Event("cmdNotifySharedLove").send(0L)
        idleUntil { shared.isFinishing }
        assertTrue(shared.isFinishing)
    }
}
