package com.dorderio.app.model

import org.json.JSONObject

/**
 * A brand-kit asset that is a picture or video file: where it is, its size in pixels and, for
 * stock items, its licence data.
 */
open class MediaElement(jo: JSONObject = JSONObject()) : BrandKitAsset(jo), Licenseable {
    override var url: String? = jo.optString("url").ifEmpty { null }
    override var thumbUrl: String? = jo.optString("thumb_url").ifEmpty { null }
    var width: Int = jo.optInt("width")
    var height: Int = jo.optInt("height")
    override var provider: String? = jo.optString("provider").ifEmpty { null }
    override var licenseId: String? = jo.optString("license_id").ifEmpty { null }
    override var paid: Boolean = jo.optBoolean("paid")
    override var includedInSubscription: Boolean = jo.optBoolean("included_in_subscription")
    override var purchaseJson: String? = jo.optJSONObject("purchase")?.toString()
    override var priceCodeOrCredits: String? = jo.optString("price_code").ifEmpty { null }
    override var contentType: String? = jo.optString("content_type").ifEmpty { null }
    override var willReplaceSvgId: String? = null
    override val asset: Asset? get() = this
    override val thumbSize: Size? get() = Size(width, height)

    /** The element as media to place on a design. */
    fun toMedia(): Media = Media(Media.typeAsset).also {
        it.copyLicenseDataFrom(this)
        it.assetId = id.toString()
        it.assetName = name
        it.size = Size(width, height)
        it.willReplaceSvgId = willReplaceSvgId
    }

    override fun toJSONObject(): JSONObject = super.toJSONObject()
        .put("url", url)
        .put("thumb_url", thumbUrl)
        .put("width", width)
        .put("height", height)
}
