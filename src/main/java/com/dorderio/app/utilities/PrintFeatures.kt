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

/** Every order's proof is made by the back end, whatever the order says (remote config "always_process_proofs"; off when remote config is not set up). */
fun alwaysProcessProofs(): Boolean = remoteProofFlag("always_process_proofs", false)

/** The back end may make the proofs of orders that offer one (remote config "process_proofs_enabled"; on when remote config is not set up). */
fun canProcessProofs(): Boolean = remoteProofFlag("process_proofs_enabled", true)

/** Making proofs on the back end is switched off for now (remote config "proof_processing_disabled"; off when remote config is not set up). */
fun isProcessingDisabled(): Boolean = remoteProofFlag("proof_processing_disabled", false)

private fun remoteProofFlag(key: String, unset: Boolean): Boolean = try {
    FirebaseRemoteConfig.getInstance().getValue(key).let { value ->
        if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) unset else value.asBoolean()
    }
} catch (e: IllegalStateException) {
    // no Firebase app on this run
    unset
}
