package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import java.util.concurrent.ConcurrentHashMap

/**
 * The content of this brand kit's folders of asset type [type] read in this session, by folder id
 * (0 for the root). The map is the cache itself.
 */
@Suppress("UNCHECKED_CAST")
private fun <T : BrandKitAsset> BrandKitContext.folderCache(type: BrandKitAssetType): MutableMap<Long, List<T>> =
    cachedFolders.getOrPut(type) { ConcurrentHashMap() } as MutableMap<Long, List<T>>

/** The folders and elements of [context]'s brand kit read in this session, by parent folder id. */
fun brandKitFolderCache(context: BrandKitContext): MutableMap<Long, List<BrandKitElement>> =
    context.folderCache(BrandKitAssetType.FOLDER)

/** The texts of [context]'s brand kit read in this session, by folder id. */
fun textsCache(context: BrandKitContext): MutableMap<Long, List<BrandKitText>> = context.folderCache(BrandKitAssetType.TEXT)
