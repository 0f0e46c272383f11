/*
 * Suspending activity extension that asks BrandKitRepository for the user's font assets, passing
 * this activity along.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.fragments.library.BrandKitRepository

internal suspend fun DesignEditorActivity.fetchUserFonts() =
    BrandKitRepository.fetchAssets(BrandKitContext.USER_ASSETS, BrandKitAssetType.FONT, this)
