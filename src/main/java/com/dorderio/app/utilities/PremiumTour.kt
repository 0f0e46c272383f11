package com.dorderio.app.utilities

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** True when the premium screen goes straight to its payment page ("skip_premium_tour" in remote config). */
fun shouldSkipPremiumTour(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("skip_premium_tour")

/** True when the premium tour shows two pages rather than three ("short_premium_tour" in remote config). */
fun hasShortPremiumTour(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("short_premium_tour")
