/*
 * Both classes open the intro tour as the program opens a screen, from Screen.TOUR_INTRO's intent
 * redirected into a ContainerActivity, and inspect the IntroTour fragment it hosts. Signed out,
 * the box is visible, and the video plays the raw intro_1 resource while the activity is resumed
 * and stops once it pauses; signed in through SignedInRun, the box is gone.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.VideoView
import com.dorderio.app.Screen
import com.dorderio.app.SignedInRun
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
import org.robolectric.shadows.ShadowVideoView

/** Opens the intro tour's screen as the program opens a screen: its intent in a [ContainerActivity]. */
private fun openIntroTour() = Robolectric.buildActivity(
    ContainerActivity::class.java,
    Screen.TOUR_INTRO.toIntent().setClass(RuntimeEnvironment.getApplication(), ContainerActivity::class.java)
).setup()

@RunWith(RobolectricTestRunner::class)
class IntroTourTest {
    @Test
    fun theIntroPageShowsItsBoxAndPlaysItsVideoWhileInView() {
        val controller = openIntroTour()
        // The cast fails if the container hosts any other fragment.
        val page = controller.get().contentFragment as IntroTour
        val view = page.requireView()

        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.flBox).visibility)
        val video = shadowOf(view.findViewById<VideoView>(R.id.vv))
        assertEquals("android.resource://${RuntimeEnvironment.getApplication().packageName}/${R.raw.intro_1}", video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)

        // Pausing the activity must stop the video.
        controller.pause()
        assertEquals(ShadowVideoView.STOP, video.currentVideoState)
    }
}

@RunWith(RobolectricTestRunner::class)
class IntroTourSignedInTest : SignedInRun() {
    @Test
    fun aSignedInUserSeesNoBoxOnTheIntroPage() {
        val page = openIntroTour().get().contentFragment as IntroTour
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.flBox).visibility)
    }
}
