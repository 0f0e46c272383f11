/*
 * Opens the push notification for bonus images, builds the activity that it started, and waits for
 * the ShareYourLove dialog. It then taps the positive button. The activity must finish and start a
 * chooser whose shared text holds the Play Store link for this package.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Dorderio
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.BonusImagesActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The bonus images push opens the share-your-love offer; sharing sends the app's store link and closes it. */
@RunWith(RobolectricTestRunner::class)
class ShareYourLoveTest : SignedInRun() {

    @Test
    fun sharingYourLoveSendsTheStoreLinkAndClosesTheOffer() {
        // No activity exists yet, so the started intent is taken from the application's shadow.
        Dorderio.onNotificationOpened(context, JSONObject("""{"go":"bonus_images"}"""))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(BonusImagesActivity::class.java, app.nextStartedActivity).setup().get()
        val offer = find(activity, ShareYourLove::class.java)
        idleUntil { offer.dialog?.isShowing == true }

        (offer.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Finishing can happen after the click is handled, so it is polled before the assert.
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com/store/apps/details?id=${context.packageName}"))
    }
}
