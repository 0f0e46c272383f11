package com.dorderio.dynamic

/**
 * Passes the initialized flag straight to the callback.
 */
internal fun notifyPspdfKitInitialized(callback: (Boolean) -> Unit, initialized: Boolean) = callback(initialized)
