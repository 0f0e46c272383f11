/*
 * The intro page of the main tour, drawn with the same info layout as the upgrade page; only its
 * strings and its button, which moves on to the next tour page, differ.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.bindTourPage
import com.dorderio.app.fragments.tour.nextTourPage
import com.solrelix.dorderio.R

/** The first page of the main tour: what the app does. */
class TourIntro : MainTourPage() {

    override val screen = Screen.TOUR_INTRO
    override val pageName get() = "intro"

    override fun getLayoutResId() = R.layout.fragment_tour_info

    override fun onCreateView(savedInstanceState: Bundle?) =
        bindTourPage(R.string.tour_intro_title, R.string.tour_intro_text, R.string.tour_next) { nextTourPage() }
}
