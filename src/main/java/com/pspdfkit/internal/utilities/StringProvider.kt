package com.pspdfkit.internal.utilities

/**
 * Provides a string description.
 */
internal interface StringProvider {
    /**
     * Must return non-null text. The default implementation returns its toString().
     */
    fun describe(): String
}
