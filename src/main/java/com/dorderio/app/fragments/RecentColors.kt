package com.dorderio.app.fragments

import androidx.annotation.ColorInt
import com.dorderio.app.utilities.addRecentColor

/** Puts [color] first among the recent colours that the colour lists show. */
fun addToRecent(@ColorInt color: Int) = addRecentColor(color)
