package com.dorderio.app.model

import org.json.JSONObject

/**
 * An item that may need a licence before it is used in a design: stock photos, icons and other
 * media from an external [provider]. [purchaseJson] is the provider's purchase data, sent back when
 * the licence is bought; [licenseId] is the provider's id of the item.
 */
interface Licenseable {
    var url: String?
    var thumbUrl: String?
    var provider: String?
    var licenseId: String?
    var paid: Boolean
    var includedInSubscription: Boolean
    var purchaseJson: String?
    var priceCodeOrCredits: String?
    var contentType: String?

    /** The editor element that the item will replace once it is licensed, if any. */
    var willReplaceSvgId: String?

    /** The library asset that the item is, for items of the user's or the company's brand kit. */
    val asset: Asset?
        get() = null

    /** The size of the item's picture, where it is known. */
    val thumbSize: Size?
        get() = null

    /** [purchaseJson] parsed; null when there is none or it is no JSON object. */
    val joPurchase: JSONObject?
        get() = purchaseJson?.let { runCatching { JSONObject(it) }.getOrNull() }

    /** Takes the item's addresses and licence data from [other]. */
    fun copyLicenseDataFrom(other: Licenseable) {
        url = other.url
        thumbUrl = other.thumbUrl
        provider = other.provider
        licenseId = other.licenseId
        paid = other.paid
        includedInSubscription = other.includedInSubscription
        purchaseJson = other.purchaseJson
        priceCodeOrCredits = other.priceCodeOrCredits
        contentType = other.contentType
    }
}
