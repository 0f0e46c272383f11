/*
 * A tour page that plays the intro video matching its page index. The video starts when the page
 * becomes visible, or when the fragment resumes while the page is visible, and it stops on pause
 * or when the page is hidden. On view creation the video margins are scaled to the frame's
 * laid-out size. In compact layouts a configuration change sets fixed top and bottom spacing
 * instead. The box is shown only to signed-out or guest users, once the page is ready and the
 * layout is not compact.
 */
package com.dorderio.app.activity.main

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.utilities.isGuestUser
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.offersFreeCreation
import com.dorderio.core.fragment.TourPage
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.resName
import androidx.core.net.toUri
import com.dorderio.core.base.applicationId
import com.dorderio.core.base.dimen
import com.dorderio.core.base.format
import com.dorderio.core.base.resourceId
import com.dorderio.core.base.string
import com.dorderio.core.util.logException

class IntroTour : TourPage() {
    override val screen = Screen.TOUR_INTRO

    override val tourName = "Intro"

    override val pageName get() = tourName

    private var videoView: VideoView? = null

    private var viewCache = mutableMapOf<Int, View>()

    override fun clearFindViewByIdCache() { viewCache.clear() }

    override fun boxView() = view?.findViewById<View>(R.id.flBox) ?: super.boxView()

    override fun showsBox() = (!isSignedIn() || isGuestUser()) && isReady() && !compactLayout

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        videoView = view?.findViewById<VideoView>(R.id.vv)

        // This runs after layout, so width and height hold the frame's real size. For example, a
        // design width of 300, a left margin of 20 and a laid-out width of 600 give 600*20/300 =
        // 40.
        view?.findViewById<View>(R.id.ivVideoFrame)?.onLaidOut(this) {
            // Scale the video margins from the frame's design size to its laid out size
            val frameWidth = R.dimen.intro_video_frame_width.dimen
            val frameHeight = R.dimen.intro_video_frame_height.dimen

            (videoView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                width * R.dimen.intro_video_margin_left.dimen / frameWidth,
                height * R.dimen.intro_video_margin_top.dimen / frameHeight,
                width * R.dimen.intro_video_margin_right.dimen / frameWidth,
                height * R.dimen.intro_video_margin_bottom.dimen / frameHeight
            )

            videoView!!.requestLayout()
        }

        // Applies only on the first page, and only when free creation is offered. The divider is
        // hidden and the description is replaced.
        if (index == 0 && offersFreeCreation())
        {
            view?.findViewById<View>(R.id.vDivider)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tvDescription)?.text = format(R.string.create_s_for_free, string(R.string.app_creation_name))
        }
    }

    /**
     * Returns null on success, or the caught Throwable. A missing resource or a playback failure
     * is logged instead of thrown.
     */
    fun playVideo() =
        try {
            videoView?.let {
                // The raw resource name uses the 1-based page number, so index 0 looks up
                // "<resName>_1".
                val rawId = "${tourName.resName}_${index + 1}".resourceId("raw")
                val uri = "android.resource://${applicationId}/$rawId".toUri()

                it.setVideoURI(uri)
                it.start()
            }

            null
        } catch (e: Throwable) {
            logException(Log.ERROR, e)
            e
        }

    override fun onPageVisibilityChanged(condition: Boolean) {
        // True means the page has just become visible.
        if (condition)
            playVideo()
        else
            videoView?.stopPlayback()
    }

    override fun onPause() {
        // Playback is stopped before the superclass pauses.
        videoView?.stopPlayback()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Only a page that is currently visible restarts its video, so pages off screen stay
        // silent.
        if (pageVisible)
            playVideo()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Outside compact layout the padding and margins set at creation are left untouched.
        if (compactLayout) {
            boxView().setPadding(boxView().paddingLeft, R.dimen.intro_margin_top.dimen, boxView().paddingRight, R.dimen.intro_margin_bottom.dimen)
            view?.findViewById<View>(R.id.rlVideo)?.let {
                (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin = R.dimen.intro_margin_top.dimen
                it.requestLayout()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache after the view is destroyed keeps views from the old hierarchy from
        // being reused.
        clearFindViewByIdCache()
    }
}
