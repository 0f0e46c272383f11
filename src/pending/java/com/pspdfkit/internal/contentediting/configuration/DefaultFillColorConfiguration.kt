/*
 * Supplies content-editing fill color settings from a ConfigMap; unset keys fall back to an
 * enabled custom picker, black as the default fill and DefaultColor's fill list.
 */
package com.pspdfkit.internal.contentediting.configuration

import android.graphics.Color
import com.pspdfkit.contentediting.ContentEditingFillColorConfiguration
import com.pspdfkit.internal.utilities.DefaultColor

internal open class DefaultFillColorConfiguration : ContentEditingFillColorConfiguration {

    private val store = ConfigMap()

    init {
        initDefaults()
    }

    /**
     * The map is empty during construction, so this always stores DefaultColor's list, and
     * getAvailableFillColors returns that stored list.
     */
    private fun initDefaults() {
        store.put(
            key = ConfigKey.availableFillColorsKey,
            value = store.get(ConfigKey.availableFillColorsKey) ?: DefaultColor.defaultFillColors()
        )
    }

    override fun customColorPickerEnabled(): Boolean =
        store.getOrDefault(key = ConfigKey.customColorPickerKey, defaultValue = true)

    override fun getAvailableFillColors(): List<Int> =
        store.getOrDefault(key = ConfigKey.availableFillColorsKey, defaultValue = DefaultColor.defaultFillColors())

    override fun getDefaultFillColor(): Int =
        store.getOrDefault(key = ConfigKey.defaultFillColorKey, defaultValue = Color.BLACK)
}
