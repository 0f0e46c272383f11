package com.dorderio.app.utilities

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

// Remote-config switches of the navigation drawer; off when remote config is not set up.

/** The brand assets item is titled "Assets" rather than "My assets". */
val isAssetsTitleEnabled: Boolean get() = remoteFlag("assets_title_enabled")

/** The projects screen shows its carousel. */
val isProjectsCarouselEnabled: Boolean get() = remoteFlag("projects_carousel_enabled")

private fun remoteFlag(key: String): Boolean = try {
    FirebaseRemoteConfig.getInstance().getBoolean(key)
} catch (e: IllegalStateException) {
    // no Firebase app on this run
    false
}
