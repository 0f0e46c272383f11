package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour banner on the video editor; its button opens the user's videos. */
class TourBannerVideoEditor : InfoTourPage() {

    override val screen = Screen.TOUR_BANNER_VIDEO_EDITOR
    override val titleRes get() = R.string.tour_banner_video_editor_title
    override val textRes get() = R.string.tour_banner_video_editor_text
    override val target get() = Screen.USER_VIDEOS
}
