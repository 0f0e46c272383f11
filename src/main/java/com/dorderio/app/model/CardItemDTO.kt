package com.dorderio.app.model

/** One contact detail of a [DigitalCard]: its kind and its text, as the back-end sends them. */
data class CardItemDTO(
    val type: CardItemType? = null,
    val value: String? = null
) : java.io.Serializable
