package com.dorderio.app.model

import com.dorderio.app.utilities.currentUnitFilter
import com.google.gson.annotations.SerializedName
import java.text.DecimalFormat

/**
 * A page format that a design can be made in: its size in [unit], its names and where it is listed.
 * Formats come from the back-end's format lists or are made on the spot for a custom size.
 */
open class LayoutFormat : FormatSection(), Cloneable {
    @SerializedName("numeric_id")
    var numericId: Long = 0L

    var title: String = ""
    var width: Float = 0f
    var height: Float = 0f
    var unit: String = "px"
    var multiplier: Float? = null

    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null

    @SerializedName("is_custom")
    var isCustom: Boolean = false

    @SerializedName("is_free")
    var isFree: Boolean = false

    /** The id of the template group (campaign) that lists the format; null for a format of none. */
    @SerializedName("campaign_id")
    var campaignId: String? = null

    /** Whether the format is offered in the format and template lists. */
    @SerializedName("is_listed")
    var isListed: Boolean = true

    /** Whether the format is offered only on tablets, whose screens fit its wide cells. */
    @SerializedName("tablet_only")
    var isTabletOnly: Boolean = false

    /** Whether every user may use the format's templates: those of a free format. */
    val isUnlocked: Boolean get() = isFree

    /** Whether the format may be used in [parent]: in no campaign, or in one open to the user. */
    fun isAllowedIn(parent: Campaign?): Boolean = parent == null || parent.isAvailable && !parent.isLocked

    fun fitsScreen(isTablet: Boolean): Boolean = isTablet || !isTabletOnly

    fun id(): String = id

    fun unit(): String = unit

    /** The name to show: the title, else the name, else the size. */
    fun label(): String = title.ifEmpty { name }.ifEmpty { sizeText }

    /** Whether the format is listed under the unit filter that the user picked; pixel formats always are. */
    val matchesUnitFilter: Boolean get() = unit == "px" || unit in currentUnitFilter.units

    /** The size as shown under a template cell, "210 x 297 mm". */
    val sizeLabel: String get() = sizeText

    /** The size as "210 x 297 mm". */
    val sizeText: String
        get() = "${numberFormat.format(width)} x ${numberFormat.format(height)} $unit"

    public override fun clone(): LayoutFormat = super.clone() as LayoutFormat

    /** The size tiers of the screens that template thumbnails are shown on, with the scale of their full-size thumbnails. */
    enum class LayoutSize(val scale: Float) {
        SMALL(1f),
        MEDIUM(1.5f),
        LARGE(2f),
        HUGE(3f)
    }

    companion object {
        /** Sizes are shown with at most two decimals and no trailing zeros. */
        val numberFormat = DecimalFormat("0.##")
    }
}
