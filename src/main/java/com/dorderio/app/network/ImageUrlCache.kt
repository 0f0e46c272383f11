package com.dorderio.app.network

import android.content.Context

/** The prefs file in which the URL last loaded for each preview image is kept, by the image's key. */
private const val IMAGE_URLS_PREFS = "imageUrlCache"

/**
 * Keeps [url] as the address that the image [key] was loaded from into the image cache, so the
 * same image is asked for by the same address later. Nothing is kept without a [context].
 */
fun cacheImageUrl(context: Context?, url: String, key: String) {
    context ?: return
    context.getSharedPreferences(IMAGE_URLS_PREFS, Context.MODE_PRIVATE).edit().putString(key, url).apply()
}

/** Keeps [fallbackUrl] as the address that the image of [url] loads from, as [cacheImageUrl] does. */
fun cacheFallbackUrl(context: Context?, url: String?, fallbackUrl: String) {
    if (url != null) cacheImageUrl(context, fallbackUrl, url)
}
