package com.dorderio.core.util

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.annotation.StringRes
import java.util.concurrent.ConcurrentHashMap

/** Reads images that the user picked, and keeps what was learnt of each while the program runs. */
object ImageProvider {
    /** A picked image: where it is, and whether any of its pixels lets the background through. */
    data class Selection(val uri: Uri, val transparent: Boolean)

    private val transparency = ConcurrentHashMap<Uri, Boolean>()

    /** Forgets what was read of every image. */
    fun clear() = transparency.clear()

    /**
     * Reads the image that a picker returned in [data], showing [loadingText] while it does, and
     * hands it to [callback] on the main thread; null when there is no image or it can't be read.
     */
    fun readResult(data: Intent?, activity: Activity, @StringRes loadingText: Int, callback: (Selection?) -> Unit) {
        val uri = data?.data ?: return callback(null)
        val progress = activity.alertCompat(loadingText) { isCancelable = false }.display()
        activity.applicationContext.doAsync {
            val transparent = try {
                transparency[uri] ?: isTransparent(activity, uri)?.also { transparency[uri] = it }
            } catch (e: Exception) {
                L.log(Log.WARN, e)
                null
            }
            uiThread {
                progress?.dismissSafely()
                callback(transparent?.let { Selection(uri, it) })
            }
        }
    }

    /** Whether a pixel of the image at [uri], read at up to 512 px, is not fully opaque; null when it can't be read. */
    private fun isTransparent(activity: Activity, uri: Uri): Boolean? {
        val resolver = activity.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) } ?: return null
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 512) sample *= 2
        val bitmap = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: return null
        try {
            if (!bitmap.hasAlpha()) return false
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return pixels.any { it ushr 24 != 0xFF }
        } finally {
            bitmap.recycle()
        }
    }
}
