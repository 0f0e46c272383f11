package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitContext

/**
 * The palettes of this brand kit read in this session, or null when they have not been read yet.
 * The list is the cache itself: a palette added to or removed from it is added or removed there.
 */
@Suppress("UNCHECKED_CAST")
val BrandKitContext.cachedPalettes: MutableList<BrandKitPalette>?
    get() = cachedAssets.entries.firstOrNull { it.key.name == "PALETTE" }?.value as MutableList<BrandKitPalette>?

fun BrandKitContext.cachedPalettes(): MutableList<BrandKitPalette>? = cachedPalettes

/**
 * The colours of this brand kit read in this session, or null when they have not been read yet.
 * The list is the cache itself.
 */
val BrandKitContext.cachedColors: MutableList<BrandKitAsset>?
    get() = cachedAssets.entries.firstOrNull { it.key.name == "COLOR" }?.value

/**
 * The content of this brand kit read in this session (its placeholder fields, each pointing at an
 * asset), or null when it has not been read yet. The list is the cache itself.
 */
val BrandKitContext.cachedElements: MutableList<BrandKitAsset>?
    get() = cachedAssets.entries.firstOrNull { it.key.name == "CONTENT" }?.value

/** The placeholder field named [key] in the content read in this session; null when there is none. */
fun BrandKitContext.elementFor(key: String): BrandKitElement? =
    cachedElements?.filterIsInstance<BrandKitElement>()?.firstOrNull { it.name == key }
