package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Asset
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.quantityString
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R

/** Tells the user that [assets] were licensed and added to his library. */
fun showLicensedAssets(activity: ToolbarActivity, assets: List<Asset>) {
    if (assets.isEmpty()) return
    activity.toast(quantityString(R.plurals.p_d_items_licensed, assets.size))
}

/**
 * Adds the [assets] that a licence just brought to the library's cache of their types (of
 * [brandKitContext], the user's own when null), so that the lists and the editor that read that
 * cache show them without reading the library anew.
 */
fun cacheLicensedAssets(context: Context, assets: List<BrandKitAsset>, brandKitContext: BrandKitContext?) {
    val owner = brandKitContext ?: BrandKitContext.USER_ASSETS
    for (asset in assets) {
        val type = BrandKitAssetType.fromKey(asset.typeKey) ?: continue
        owner.getCached(type)?.add(0, asset)
    }
}
