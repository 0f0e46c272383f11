/*
 * Loads the brand kit's palette assets through the repository for refreshPalettes.
 */
package com.dorderio.app.fragments.library

suspend fun BrandKitElementsWithPlaceholders<*>.fetchPalettesResponse() =
    repository.fetchAssets(brandKit, BrandKitAssetType.PALETTE, activity)
