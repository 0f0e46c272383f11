package com.dorderio.app.fragments.tour

import com.dorderio.core.fragment.TourPage

/** A tour page that draws under the bottom bar, so it takes no bottom inset. */
abstract class EdgeToEdgeTourPage : TourPage()
