package com.dorderio.app.fragments.library

import android.content.Context
import com.dorderio.app.fragments.fetchApiList
import com.dorderio.app.utilities.companyId
import org.json.JSONObject

/**
 * The assets of [type] ("image", "logo", "color", ...) in the company's brand-kit library, read
 * from the back-end on the calling thread; null when no answer came.
 */
fun fetchBrandKitAssets(context: Context?, type: String): List<JSONObject>? =
    fetchApiList(context, "brand/companies/%1\$s/library/%2\$ss".format(companyId(), type))

/** The library path of the kit's assets of this type: the company's kit ([isCompany]) or the user's. */
fun BrandKitAssetType.url(isCompany: Boolean): String = endpointFor(isCompany)
