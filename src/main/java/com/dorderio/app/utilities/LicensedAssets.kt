package com.dorderio.app.utilities

import com.dorderio.app.model.Asset
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.quantityString
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R

/** Tells the user that [assets] were licensed and added to his library. */
fun showLicensedAssets(activity: ToolbarActivity, assets: List<Asset>) {
    if (assets.isEmpty()) return
    activity.toast(quantityString(R.plurals.p_d_items_licensed, assets.size))
}
