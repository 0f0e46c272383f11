package com.dorderio.app.utilities

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Asset
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.IconAsset
import com.dorderio.app.model.LogoAsset
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoAsset
import com.dorderio.app.network.FirestarterK
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.toKey
import com.dorderio.core.util.withArguments
import org.json.JSONObject

/**
 * Has the marketplace license the item bought with [joPurchase] to the user's library (the
 * company's one with a company [brandKitContext]) as an asset of [assetType], and hands [callback]
 * the assets it added; null when the licence was refused or the call failed.
 */
fun FragmentActivity.obtainLicense(
    joPurchase: JSONObject?,
    thumbSize: Size? = null,
    contentType: String? = null,
    brandKitContext: BrandKitContext? = null,
    assetType: BrandKitAssetType,
    callback: FragmentActivity.(List<Asset>?) -> Unit
) {
    val body = JSONObject()
        .put("purchase", joPurchase)
        .put("asset_type", assetType.toKey())
        .put("company", brandKitContext?.isCompany == true)
    thumbSize?.let { body.put("width", it.width.toDouble()).put("height", it.height.toDouble()) }
    contentType?.let { body.put("content_type", it) }

    FirestarterK(lifecycleScope, "business/marketplace/license", body.toRequestBody(), ApiUrls.marketplaceHost) { response ->
        val result: JSONObject? = response.result
        val jaAssets = result?.optJSONArray("assets")
        val assets = jaAssets?.let { ja ->
            (0 until ja.length()).mapNotNull { i -> ja.optJSONObject(i)?.let { assetType.createAsset(it, false) } }
        }
        callback(assets)
    }
}

/** Tells the user that the item is licensed already, [assets] among his library, and offers to [use] it. */
fun Context.alertAlreadyLicensed(assets: List<Asset>, use: () -> Unit) {
    alertCompat(getString(R.string.this_item_is_already_licensed_d, assets.size)) {
        positiveButton(R.string.use_it) { use() }
        cancelButton { }
    }.showSafely()
}

/** Shows the brand kit list that holds [asset] in the host's container. */
fun FragmentActivity.openBrandKitAsset(asset: Asset?) {
    val screen = when (asset) {
        is IconAsset -> Screen.BRAND_KIT_ICONS
        is LogoAsset -> Screen.BRAND_KIT_LOGOS
        is VideoAsset -> Screen.BRAND_KIT_VIDEOS
        is BrandKitImage -> Screen.BRAND_KIT_IMAGES
        else -> Screen.BRAND_KIT
    }
    val fragment = screen.create().withArguments("argAssetId" to (asset as? BrandKitAsset)?.id)
    (this as? ToolbarActivity)?.replaceScreen(fragment, R.id.container, Transition.RIGHT, true)
}
