package com.dorderio.app.activity.main

import com.dorderio.core.fragment.TourPage

/** A page of the main tour; it takes the window insets as padding. */
abstract class MainTourPage : TourPage()
