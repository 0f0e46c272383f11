/*
 * Gives the pager base its screen and the banner screens that it turns into pages; all of the
 * paging itself is done by the base.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen

/** All the tour banners, one per page, to swipe through. */
class BannerCarousel : BannerPager() {

    override val screen = Screen.BANNER_CAROUSEL

    /**
     * The pages follow the order of this list.
     */
    override val banners = listOf(
        Screen.TOUR_BANNER_CUSTOMIZATION_TRIAL,
        Screen.TOUR_BANNER_AI_WRITE,
        Screen.TOUR_BANNER_BACKGROUND_REMOVER,
        Screen.TOUR_BANNER_AUTOMATION,
        Screen.TOUR_BANNER_SHARE,
        Screen.TOUR_BANNER_VIDEO_EDITOR,
        Screen.TOUR_BANNER_PDF_EDITOR,
        Screen.TOUR_BANNER_UPGRADE,
        Screen.TOUR_BANNER_CONVERT,
        Screen.TOUR_BANNER_FONTS,
        Screen.TOUR_BANNER_ANNOTATION
    )
}
