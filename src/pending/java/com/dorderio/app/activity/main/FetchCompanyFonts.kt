package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.network.Repository

/**
 * Fetches this brand kit's company-level font assets.
 */
internal suspend fun DesignEditorActivity.fetchCompanyFonts() =
    Repository.fetchAssets(brandKitSource, BrandKitContext.COMPANY_ASSETS, BrandKitAssetType.FONT, this)
