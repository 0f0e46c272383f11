package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import com.pspdfkit.internal.rendering.options.RenderOptions
import com.pspdfkit.internal.utilities.bitmap.PooledBitmap

/**
 * Class that gives you a bitmap from the cache and check render options match
 */
internal class CachedBitmap(
    val managedBitmap: PooledBitmap,
    renderOptions: RenderOptions,
) {

    /**
     * Only a hash of the options is kept, so later matches compare hashes, not the options
     * themselves.
     */
    private val renderOptionsHash: Int

    /**
     * Bitmap of the managed bitmap that this cached bitmap holds a reference to
     */
    val bitmap: Bitmap
        get() = managedBitmap.bitmap

    init {
        // Keep a reference on the pooled bitmap while it is cached.
        managedBitmap.retain()
        // The hash is taken once here, and every later match is checked against this value.
        renderOptionsHash = RenderOptionsHasher.hash(renderOptions)
    }

    /**
     * Check if the bitmap matches the render options, render options can change after cache
     */
    fun matchesRenderOptions(renderOptions: RenderOptions): Boolean {
        val newHash = RenderOptionsHasher.hash(renderOptions)
        // Equal hashes count as a match, so option sets that hash alike are treated as the same.
        return newHash == renderOptionsHash
    }

}
