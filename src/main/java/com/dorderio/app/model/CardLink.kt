package com.dorderio.app.model

/**
 * A contact detail of a digital card as a link: the [text] to show and the [url] to open on a tap.
 */
data class CardLink(val text: String, val url: String)
