package com.dorderio.app.utilities

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig

/**
 * Any fetch status other than success returns false, even when earlier cached values remain.
 */
internal suspend fun loadRemoteConfig(): Boolean {
    fetchRemoteConfigStatus()

    // Only a successful last fetch counts as loaded
    return Firebase.remoteConfig.info.lastFetchStatus == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS
}
