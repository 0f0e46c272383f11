package com.dorderio.core.base

import com.dorderio.core.util.i18n

/** The label as the user reads it: a word such as "Cover" in the app's language, a number as it is. */
@JvmName("displayTextOf")
fun String.toDisplayText(): String = if (toIntOrNull() != null) this else i18n()

fun toDisplayText(label: String): String = label.toDisplayText()
