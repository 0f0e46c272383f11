package com.dorderio.app.utilities

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** True when the intro tour offers the first creation for free ("offers_free_creation" in remote config). */
fun offersFreeCreation(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("offers_free_creation")
