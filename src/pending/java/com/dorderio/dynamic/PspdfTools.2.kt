package com.dorderio.dynamic

import android.content.Context
import com.dorderio.app.utilities.PdfEngine
import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

object PspdfTools : PdfEngine {

    suspend fun Context.withPspdfKitInitialized(callback: (Boolean) -> Unit) = coroutineScope {
        val initialized = this@withPspdfKitInitialized.initialize()
        // The callback runs on the main dispatcher, so it can safely touch views once
        // initialization finishes.
        withContext(mainDispatcher()) {
            callback(initialized)
        }
    }
}
