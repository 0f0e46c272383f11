package com.dorderio.app.model

/** A line of business that the user picks for his account, as the back-end lists them in his language. */
data class Industry(
    val id: Long = 0L,
    val name: String = ""
)
