package com.dorderio.app.utilities

import android.content.Context
import android.util.Log
import com.dorderio.core.util.iToastRes
import com.dorderio.core.util.logException
import com.pixplicity.sharp.Sharp
import com.pixplicity.sharp.SharpPicture
import com.solrelix.dorderio.R

/** The picture of this SVG; null, with the failure logged, when it can't be read. */
fun Sharp.parseSvg(): SharpPicture? = try {
    getSharpPicture()
} catch (e: RuntimeException) {
    logException(Log.WARN, e)
    null
}

/** Tells the user that an SVG image could not be shown. */
fun showSvgError(context: Context) = iToastRes(context, R.string.svg_could_not_be_shown)
