/*
 * Suspending activity extension that asks BrandKitRepository for the company's font assets,
 * passing this activity along.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.fragments.library.BrandKitRepository

internal suspend fun DesignEditorActivity.fetchCompanyFonts() =
    BrandKitRepository.fetchAssets(BrandKitContext.COMPANY_ASSETS, BrandKitAssetType.FONT, this)
