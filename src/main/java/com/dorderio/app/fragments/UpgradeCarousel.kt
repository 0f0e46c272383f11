package com.dorderio.app.fragments

import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.BannerPager

/** What the paid plan gives: the banners of its features, one per page, to swipe through. */
class UpgradeCarousel : BannerPager() {

    override val screen = Screen.UPGRADE_CAROUSEL

    override val banners = listOf(
        Screen.TOUR_BANNER_AI_WRITE,
        Screen.TOUR_BANNER_BACKGROUND_REMOVER,
        Screen.TOUR_BANNER_AUTOMATION,
        Screen.TOUR_BANNER_FONTS,
        Screen.TOUR_BANNER_PDF_EDITOR,
        Screen.TOUR_BANNER_VIDEO_EDITOR
    )
}
