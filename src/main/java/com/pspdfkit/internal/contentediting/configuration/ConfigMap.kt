/*
 * Holds configuration values keyed by ConfigKey and casts each back to its key's type on read; put
 * returns the same map, so calls can be chained.
 */
package com.pspdfkit.internal.contentediting.configuration

internal class ConfigMap {
    private val entries = hashMapOf<ConfigKey<*>, Any>()

    fun <T> getOrDefault(key: ConfigKey<T>, defaultValue: T): T =
        entries[key]?.let { key.cast(it) } ?: defaultValue

    fun <T> get(key: ConfigKey<T>): T? = entries[key]?.let { key.cast(it) }

    fun <T> put(key: ConfigKey<T>, value: T): ConfigMap = apply { entries[key] = value as Any }
}
