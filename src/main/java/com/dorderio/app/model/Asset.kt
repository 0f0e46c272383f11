package com.dorderio.app.model

/**
 * An item that a licence purchase hands to the user: a [BrandKitAsset] of the user's or the
 * company's library, or another downloaded item.
 */
interface Asset
