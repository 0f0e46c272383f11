package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/**
 * A digital business card as the back-end keeps it: who it is for, its look and its contact details
 * ([cardItems]). [fluerBranding] says whether its QR code carries the app's branding.
 */
data class DigitalCard(
    val id: String = "",
    val name: String? = null,
    val color: String? = null,

    @SerializedName("cover_url")
    val coverUrl: String? = null,

    @SerializedName("photo_url")
    val photoUrl: String? = null,

    @SerializedName("logo_url")
    val logoUrl: String? = null,

    val accreditations: List<String>? = null,

    @SerializedName("card_items")
    val cardItems: List<CardItemDTO>? = null,

    @SerializedName("fluer_branding")
    val fluerBranding: Boolean = true
) : java.io.Serializable {
    /** The value of the card's first detail of [type]; null when the card has none. */
    fun fieldValue(type: CardItemType): String? = cardItems?.firstOrNull { it.type == type }?.value

    /** The value of the card's first detail of [type], as the card screens show it. */
    fun itemValue(type: CardItemType): String? = fieldValue(type)

    fun coverImageUrl(): String? = coverUrl

    fun photoUrl(): String? = photoUrl

    fun logoUrl(): String? = logoUrl

    fun fullName(): String? = name

    /** The card's page on the web app, which its QR code opens. */
    fun shareLink(): String = com.dorderio.app.utilities.QRGenerator.cardLink(id)
}
