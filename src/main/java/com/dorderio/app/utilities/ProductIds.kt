package com.dorderio.app.utilities

import com.android.billingclient.api.SkuDetails
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The store product ids that remote config lists under [key], comma separated and in order of
 * preference; [defaults] when remote config has none or is not set up.
 */
fun configuredProductIds(key: String, defaults: List<String>): List<String> {
    val configured = try {
        FirebaseRemoteConfig.getInstance().getString(key)
    } catch (e: IllegalStateException) {
        // no Firebase app on this run
        ""
    }

    return configured.split(',').map { it.trim() }.filter { it.isNotEmpty() }.ifEmpty { defaults }
}

/** The number of billing periods that the introductory price of this product lasts; 0 when it has none. */
fun SkuDetails.introductoryPriceCycles(): Int = introductoryPriceCycles
