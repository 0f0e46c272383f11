/*
 * Models a font family as a name, a map from style names to style files, an enabled flag and an
 * optional brand kit context, all serialized with Gson. The companion finds a family by name
 * across several sources. The instance methods turn style names into weights through fontWeight,
 * then pick a style for a requested weight and italic flag. Equality and hashing use only the
 * family name.
 */
package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.fontWeight
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.toJson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import kotlin.math.abs

open class FontFamily(
    @SerializedName("family") val familyName: String
) : Cloneable {
    @SerializedName("b")
    var enabled = false

    @SerializedName("missing")
    private var missing = false

    @SerializedName("context")
    var brandKitContext: BrandKitContext? = null

    open var styleFiles: MutableMap<String, String> = LinkedHashMap()

    companion object {
        // Returns the local font with a matching localFamilyName, or else a new empty family with
        // that name.
        fun findOrCreate(familyName: String): FontFamily {
            logWarning("FONT FAMILY ($familyName) NOT FOUND, USING FIRST LOCAL FONT")
            return Fonts.localFonts.find { it.localFamilyName == familyName } ?: FontFamily(familyName)
        }

        fun valueOf(name: String): FontFamily? {
            // Sources are tried in order: font cache, known families, company brand kit assets,
            // then user brand kit assets. The first match wins, and the result is null if no
            // source has the name.
            var fontFamily: FontFamily? = FontCache.fontFamilies.find { it.familyName == name }

            if (fontFamily == null)
                fontFamily = Fonts.families.find { it.familyName == name }

            if (fontFamily == null)
                fontFamily = brandKitFamilies(BrandKitContext.COMPANY_ASSETS)?.find { it.familyName == name }

            if (fontFamily == null)
                fontFamily = brandKitFamilies(BrandKitContext.USER_ASSETS)?.find { it.familyName == name }

            return fontFamily
        }
    }

    /**
     * Makes a deep copy through a JSON round trip. If parsing yields null, a new family gets the
     * context, the enabled flag and a copy of the style map.
     */
    override fun clone(): FontFamily =
            toJson(this).fromJson(object : TypeToken<FontFamily>() {}) ?: FontFamily(familyName).also { newFont ->
                newFont.brandKitContext = brandKitContext
                newFont.enabled = enabled
                newFont.styleFiles = styleFiles.toMutableMap()
            }

    /**
     * Rebuilt on each access, in the key order of styleFiles.
     */
    val styleWeights: Map<String, Int>
        get() {
            val weights = LinkedHashMap<String, Int>()
            for (styleName in styleFiles.keys) weights[styleName] = styleName.fontWeight()
            return weights
        }

    /** Picks the style whose weight is nearest to [weight], preferring styles that match [italic]. */
    fun closestStyle(weight: Int, italic: Boolean): String {
        return when {
            styleFiles.isEmpty() -> "Regular"
            styleFiles.size == 1 -> styleFiles.keys.first()
            else -> {
                val searchedStyles = styleWeights

                logDebug("searchedStyles: $searchedStyles")
                // A style counts as italic when its name contains "italic" in any case.
                val filteredByItalic = HashMap(searchedStyles.filter { italic == it.key.contains("italic", true) })
                logDebug("filteredByItalic: $filteredByItalic")

                // If no style matches the italic flag, all styles are searched, so a result always
                // exists.
                val styles = if (filteredByItalic.isNotEmpty()) filteredByItalic else searchedStyles

                var bestMatch: String? = null
                var lowestDiff = 0

                styles.forEach { w ->
                    val diff = abs(w.value - weight)
                    // Strict less-than keeps the first style met on a tie. For weight 600 with
                    // styles weighing 400 and 700, the diffs are 200 and 100, so the 700 style
                    // wins.
                    if (bestMatch == null || diff < lowestDiff) {
                        bestMatch = w.key
                        lowestDiff = diff
                    }
                }

                logDebug("searched weight: $weight, found weight: ${styleFiles[bestMatch]}")
                bestMatch!!
            }
        }
    }

    /**
     * Keeps styles of weight 600 or more whose italic-ness matches the flag.
     */
    fun boldStyleWeights(italic: Boolean): Map<String, Int> =
            styleWeights.filter { it.value >= 600 }.filter { italic == it.key.contains("italic", true) }

    fun hasBrandKitContext() = brandKitContext != null

    override fun equals(other: Any?) = when {
        this === other -> true
        other?.javaClass != javaClass -> false
        else -> familyName == (other as? FontFamily)?.familyName
    }

    override fun hashCode(): Int {
        return familyName.hashCode()
    }

    fun findStyleName(weight: Int, italic: Boolean): String? {
        val searchedStyles = styleWeights

        // Needs an exact weight match and returns the first such style, or null if there is none.
        val filtered = searchedStyles.filter { it.value == weight }.keys.filter { italic == it.contains("italic", true) }
        return if (filtered.size > 0) filtered.first() else null
    }
}
