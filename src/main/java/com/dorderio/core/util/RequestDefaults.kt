package com.dorderio.core.util

import com.squareup.picasso.RequestCreator

/** Fits the image into its view, whole and centred: the default for previews. */
fun RequestCreator.loadDefault(): RequestCreator = fit().centerInside()
