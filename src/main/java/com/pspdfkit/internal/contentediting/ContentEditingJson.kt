package com.pspdfkit.internal.contentediting

import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.serialization.json.Json

/**
 * Central JSON serialization/deserialization instance for ContentEditing.
 */
@StabilityInferred(parameters = 0)
internal object ContentEditingJson {

    /**
     * The JSON instance configured for ContentEditing needs.
     */
    val json: Json = Json {
        // Properties equal to their default values are still encoded, so the native side receives
        // every field.
        encodeDefaults = true
    }
}
