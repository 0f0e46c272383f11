package com.dorderio.multiplatform.data.core.util

import java.util.concurrent.CancellationException

/** Runs [blocks] one after another and returns what each that failed threw; a cancellation goes on. */
suspend fun collectErrors(vararg blocks: suspend () -> Unit): List<Throwable> {
    val errors = ArrayList<Throwable>()
    for (block in blocks) {
        try {
            block()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            errors.add(e)
        }
    }
    return errors
}
