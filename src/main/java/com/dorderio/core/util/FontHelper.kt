package com.dorderio.core.util

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.solrelix.dorderio.R

/** The app's default font, which its text views take unless their attributes name another. */
object FontHelper {
    fun applyDefaultFont(view: TextView) {
        val typeface = try {
            ResourcesCompat.getFont(view.context, R.font.nunito)
        } catch (e: android.content.res.Resources.NotFoundException) {
            null
        } ?: return
        view.setTypeface(typeface, view.typeface?.style ?: 0)
    }
}
