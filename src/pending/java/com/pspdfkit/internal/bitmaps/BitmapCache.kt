package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import android.util.LruCache
import androidx.annotation.IntRange
import com.pspdfkit.internal.rendering.options.RenderOptions
import com.pspdfkit.internal.utilities.bitmap.PooledBitmap
import java.util.Locale

/**
 * Thread safe cache of last rendered bitmaps
 */
class BitmapCache(
    cacheSize: Int = 10,
) {
    /**
     * LruCache counts entries by default, so cacheSize is a number of pages, and it must be above
     * zero.
     */
    private val cache = object : LruCache<String, CachedBitmap>(cacheSize) {
        // A bitmap that is replaced, evicted, removed or cleared gives back the reference that
        // CachedBitmap retained.
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: CachedBitmap, newValue: CachedBitmap?) =
            oldValue.managedBitmap.recycle()
    }

    private fun cacheKey(
        documentUid: String,
        @IntRange(from = 0L) pageIndex: Int,
    ): String {
        // There is one key per document and page, whatever the render options, so a page keeps
        // only its latest bitmap.
        return String.format(Locale.getDefault(), "d[%s]p[%d]", documentUid, pageIndex)
    }

    /**
     * Store a bitmap of a page in the cache
     */
    fun store(
        renderOptions: RenderOptions,
        bitmap: PooledBitmap,
    ) {
        // This replaces any bitmap already stored for the page, even one rendered with other
        // options.
        cache.put(
            cacheKey(
                renderOptions.document.uid,
                renderOptions.pageIndex,
            ),
            CachedBitmap(
                bitmap,
                renderOptions,
            ),
        )
    }

    /**
     * Clear cached image for exact page
     */
    fun evictPage(
        documentUid: String,
        pageIndex: Int,
    ) {
        cache.remove(
            cacheKey(
                documentUid,
                pageIndex,
            ),
        )
    }

    /**
     * Get bitmap from cache by page and render options
     * Returns null if bitmap is not in cache or render options does not match
     */
    fun getBitmap(renderOptions: RenderOptions): Bitmap? {
        val cachedBitmap = cache.get(
            cacheKey(
                renderOptions.document.uid,
                renderOptions.pageIndex,
            ),
        ) ?: return null

        /**
         * Lock on the bitmap while checking it against the render options and handing it out
         */
        synchronized(cachedBitmap.bitmap) {
            // On a mismatch the entry stays cached and the caller gets null, the same as a miss.
            if (cachedBitmap.matchesRenderOptions(renderOptions)) {
                return cachedBitmap.bitmap
            }
        }
        return null
    }

    /**
     * Clear all cache
     */
    fun clear() {
        cache.evictAll()
    }
}
