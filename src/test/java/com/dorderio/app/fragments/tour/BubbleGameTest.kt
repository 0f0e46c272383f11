/*
 * Opens the BUBBLE_GAME screen in ContainerActivity and moves the main looper's clock forward by
 * fixed spans. It expects a bubble to be lit after 5 seconds. It then taps that bubble and checks
 * that a time was stored for five bubbles and shown as a toast.
 */
package com.dorderio.app.fragments.tour

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ContainerActivity
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The bubble game: a bubble lights up, and tapping it keeps the time as the best for that number of bubbles. */
@RunWith(RobolectricTestRunner::class)
class BubbleGameTest {
    @Test
    fun tappingTheLitBubbleKeepsItsTimeAsTheBest() {
        val intent = Screen.BUBBLE_GAME.toIntent().setClass(RuntimeEnvironment.getApplication(), ContainerActivity::class.java)
        // visible() attaches the window so the bubble views can take clicks.
        val game = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().visible().get().contentFragment as BubbleGame
        val bubbles = game.requireView().findViewById<FrameLayout>(R.id.container)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, bubbles.childCount)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(game.selectedIndex in 0 until 5)
        // The lit bubble is the one whose vOverlay is fully opaque.
        assertEquals(1f, bubbles.getChildAt(game.selectedIndex).findViewById<android.view.View>(R.id.vOverlay).alpha)

        // Another 1.5 seconds pass before the tap, so the recorded time is not zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        bubbles.getChildAt(game.selectedIndex).performClick()
        // The default of -1 marks a time that was never stored.
        val best = userPrefs().getLong("prefsKeyTimeForBubbles5", -1L)
        assertTrue(best >= 0L)
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" seconds"))
        // The toast is the tvTime text with " seconds" appended.
        assertEquals(game.requireView().findViewById<TextView>(R.id.tvTime).text.toString() + " seconds", ShadowToast.getTextOfLatestToast())
    }
}
