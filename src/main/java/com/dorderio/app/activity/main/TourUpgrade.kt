package com.dorderio.app.activity.main

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.fragments.showScreen
import com.dorderio.app.fragments.tour.bindTourPage
import com.solrelix.dorderio.R

/** The main tour's page on the paid plan; its button opens the upgrade screen. */
class TourUpgrade : MainTourPage() {

    override val screen = Screen.TOUR_UPGRADE
    override val pageName get() = "upgrade"

    override fun getLayoutResId() = R.layout.fragment_tour_info

    override fun onCreateView(savedInstanceState: Bundle?) =
        bindTourPage(R.string.tour_upgrade_title, R.string.tour_upgrade_text, R.string.tour_upgrade) { showScreen(Screen.UPGRADE_CAROUSEL) }
}
