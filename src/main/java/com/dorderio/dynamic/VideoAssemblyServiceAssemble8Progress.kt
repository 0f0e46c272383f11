/*
 * Adds a bitmap file to a map shared across coroutines and derives progress from the map's new
 * size.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.backgroundDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun progressForBitmap(
    mutex: Mutex,
    bitmapFiles: MutableMap<EditorElement, File>,
    element: EditorElement,
    file: File,
    finishedBitmapProgress: Double,
    maxBitmapProgress: Int
): Double {
    return withContext(backgroundDispatcher()) {
        // The lock keeps the put and the size read together, so concurrent callers each see a
        // consistent count.
        mutex.withLock {
            // Putting an element that is already present replaces its entry without raising the
            // count.
            bitmapFiles.put(element, file)
            // Progress scales with the number of bitmaps collected so far
            (bitmapFiles.size * finishedBitmapProgress) / maxBitmapProgress
        }
    }
}
