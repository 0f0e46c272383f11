package com.dorderio.app.utilities

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject

/** True while ordering prints is switched on (remote config "print_enabled"; on when remote config is not set up). */
fun isPrintEnabled(): Boolean = try {
    FirebaseRemoteConfig.getInstance().getValue("print_enabled").let { value ->
        value.source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC || value.asBoolean()
    }
} catch (e: IllegalStateException) {
    // no Firebase app on this run
    true
}

/** True when the page's features allow ordering prints of it ("function_print_order"). */
fun JSONObject?.isPrintOrderAllowed(): Boolean = hasFlag("function_print_order")
