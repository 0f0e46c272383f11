/*
 * Loads app config and remote config concurrently, and shows purchase options when either load
 * returns true.
 */
package com.dorderio.app.utilities

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

private suspend fun SubscriptionIab.onCreateViewLoadConfig() {
    coroutineScope {
        val loadAppConfigAsync = async { loadAppConfig() }
        val loadRemoteConfigAsync = async { loadRemoteConfig() }

        // Both awaits finish before the check, so a slow load delays the options even if the other
        // already succeeded.
        val loadAppConfig = loadAppConfigAsync.await()
        val loadRemoteConfig = loadRemoteConfigAsync.await()

        if (loadAppConfig || loadRemoteConfig)
            showPurchaseOptions(true)
    }
}
