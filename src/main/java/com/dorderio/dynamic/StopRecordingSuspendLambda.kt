package com.dorderio.dynamic

import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes the given recording file.
 */
internal fun stopRecordingSuspendLambda(file: File): suspend CoroutineScope.() -> Unit = {
    file.delete()
}
