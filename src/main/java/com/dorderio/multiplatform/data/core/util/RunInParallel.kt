package com.dorderio.multiplatform.data.core.util

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Runs [blocks] at the same time and returns once all of them are done; a failure cancels the rest. */
suspend fun runInParallel(vararg blocks: suspend () -> Unit) {
    coroutineScope {
        blocks.map { block -> async { block() } }.awaitAll()
    }
}
