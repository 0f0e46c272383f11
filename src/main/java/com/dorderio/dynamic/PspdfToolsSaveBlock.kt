package com.dorderio.dynamic

import java.io.Closeable
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Runs block, then closes the receiver whether block returns or throws; a null receiver is not
 * closed.
 */
suspend fun <T : Closeable?> T.saveBlock(block: suspend (T) -> File): File {
    var exception: Throwable? = null
    try {
        return block(this)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        val closeable = this
        if (closeable != null) {
            // A failure while closing is kept as suppressed by the original failure, or thrown if block returned
            val closeFailure = try {
                closeable.close()
                null
            } catch (e: CancellationException) {
                // Cancellation while closing propagates and replaces any failure from block.
                throw e
            } catch (t: Throwable) {
                t
            }
            if (closeFailure != null) exception?.addSuppressed(closeFailure) ?: throw closeFailure
        }
    }
}
