package com.dorderio.app

import com.solrelix.dorderio.R

/** The view ids of the colour editor's layouts. */
object Id {
    val etRed = R.id.etRed
    val etGreen = R.id.etGreen
    val etBlue = R.id.etBlue
    val etHue = R.id.etHue
    val etSat = R.id.etSat
    val etVal = R.id.etVal
    val tvSatPercent = R.id.tvSatPercent
    val tvValPercent = R.id.tvValPercent
}
