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

    var key: String = ""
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

    companion object {
        /** Sizes are shown with at most two decimals and no trailing zeros. */
        val numberFormat = DecimalFormat("0.##")
    }
}
