package com.pspdfkit.internal.contentediting

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.jni.NativeContentEditingResult

/**
 * A converted JSON result together with the native result it was read from.
 */
@StabilityInferred(parameters = 0)
internal class ConvertedResult<T>(
    val convertedJSONResult: T,
    val nativeResult: NativeContentEditingResult,
) {
    /**
     * Success depends only on the native error being null, not on the converted value.
     */
    val isSuccess: Boolean get() = nativeResult.error == null
    val isFailure: Boolean get() = !isSuccess
}
