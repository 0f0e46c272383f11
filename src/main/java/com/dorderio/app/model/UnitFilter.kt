/*
 * Picker items that filter paper sizes by measurement unit. Each item's title puts its units in
 * brackets after its label, so ALL_SIZES shows its label followed by "in", "cm" and "mm". AUTO has
 * no units of its own and borrows them from the US or international entry, depending on country.
 */
package com.dorderio.app.model

import android.graphics.drawable.Drawable
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.locale
import com.dorderio.app.utilities.savedCountry
import com.dorderio.core.base.toDs
import com.dorderio.core.base.toDsFormat
import com.dorderio.core.fragment.PickerItem
import com.dorderio.core.util.contentDescriptionFor
import java.util.Locale

enum class UnitFilter(
    private val paperSizeTextId: Int,
    open vararg val units: String
) : PickerItem {
    AUTO(R.string.automatic) {
        // The saved country is used, or else the locale's country. US or Canada gives "in", and
        // any other country gives "cm" and "mm".
        override val units: Array<out String>
            get() = savedCountry.let { it ?: locale.country }.let {
                (if (it == Locale.US.country || it == Locale.CANADA.country) US_SIZES else INTERNATIONAL_SIZES).units
            }
    },

    US_SIZES(0, "in") {
        // Its text id is 0, so the label is built instead from the localized names of the US and
        // Canada.
        override val label: String
            get() = R.string.syntax_s1_and_s2.toDsFormat(
                SizeNames.localize(Locale.US.country),
                SizeNames.localize(Locale.CANADA.country)
            )
    },

    INTERNATIONAL_SIZES(R.string.international, "cm", "mm"),

    ALL_SIZES(R.string.all_sizes, "in", "cm", "mm");

    override var icon: Drawable? = null
    override var iconId: Int? = null
    override var titleId: Int? = null

    override val contentDescription = contentDescriptionFor(this)

    open val label: String get() = paperSizeTextId.toDs()

    override val title: String?
        get() {
            val unitString = when (units.size) {
                0 -> null
                1 -> units.single()
                2 -> R.string.syntax_s1_and_s2.toDsFormat(units.first(), units.last())
                else -> buildString {
                    append(units.first())
                    units.asSequence().drop(1).forEach {
                        append(R.string.syntax_enumeration.toDsFormat(it))
                    }
                }
            }
            // With no units the title is just the label.
            return unitString?.let { R.string.s1_s2_in_brackets.toDsFormat(label, it) } ?: label
        }
}
