package com.dorderio.app.utilities

/** Records that the user was shown a suggested feature, when leaving its screen. */
fun recordSuggestedFeatureUpdate() = Analytics.track("Suggested feature updated")
