package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.utilities.usagePrefs

private const val KEY_THUMB_FALLBACK = "prefsKeyThumbFallback_"

/** Remembers that the picture at [thumb] failed to load and that [full] shows the same page. */
fun registerThumbFallback(context: Context?, thumb: String?, full: String) {
    if (thumb.isNullOrEmpty()) return
    usagePrefs.edit().putString(KEY_THUMB_FALLBACK + thumb, full).apply()
}

/** The picture that shows the page of [thumb] when [thumb] itself fails to load, if one is known. */
fun thumbFallbackFor(thumb: String): String? = usagePrefs.getString(KEY_THUMB_FALLBACK + thumb, null)

/** Remembers, once the picture at [fallback] loaded where [url] on a CDN failed, that [fallback] shows it. */
fun notifyFallbackUsed(context: Context?, url: String, fallback: String) = registerThumbFallback(context, url, fallback)
