/*
 * Typed keys for ConfigMap; each key instance equals only itself, since the class keeps the
 * default identity-based equals and hashCode.
 */
package com.pspdfkit.internal.contentediting.configuration

internal class ConfigKey<T> {
    @Suppress("UNCHECKED_CAST")
    fun cast(obj: Any): T = obj as T

    companion object {
        @JvmField
        val customColorPickerKey = ConfigKey<Boolean>()

        @JvmField
        val defaultFillColorKey = ConfigKey<Int>()

        @JvmField
        val availableFillColorsKey = ConfigKey<List<Int>>()
    }
}
