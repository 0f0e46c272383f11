package com.dorderio.app.fragments.library

import com.dorderio.core.util.toKey

/** The asset type whose key ("image", "icon", ...) is [key]; null for an unknown one. */
fun BrandKitAssetType.Companion.fromKey(key: String?): BrandKitAssetType? =
    key?.let { k -> BrandKitAssetType.entries.firstOrNull { it.toKey() == k.toKey() } }
