/*
 * Implements StringProvider by describing itself with its own toString result.
 */
package com.pspdfkit.internal.utilities

/**
 * Default [StringProvider] implementation.
 */
internal class DefaultStringProvider : StringProvider {

    override fun describe() = toString()
}
