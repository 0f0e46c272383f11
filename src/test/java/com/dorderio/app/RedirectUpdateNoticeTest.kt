/*
 * Starts the redirect activity with an index that names no target it knows. It checks that the
 * activity shows the update notice, starts nothing and stays open, and that it finishes only once
 * the notice's positive button is pressed.
 */
package com.dorderio.app

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A notification names a place that this version of the program doesn't know. */
@RunWith(RobolectricTestRunner::class)
class RedirectUpdateNoticeTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun anUnknownTargetAsksForAnUpdateAndClosesWhenTheNoticeDoes() {
        // An index chosen to be outside every target this version handles.
        val intent = Intent(context, RedirectActivity::class.java).putExtra("index", 999)
        val activity = Robolectric.buildActivity(RedirectActivity::class.java, intent).setup().get()
        val notice = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(context.getString(R.string.please_update_message), shadowOf(notice).message.toString())
        assertFalse(activity.isFinishing)
        // An unknown target must not fall back to opening some other screen.
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work that the button click queued before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
