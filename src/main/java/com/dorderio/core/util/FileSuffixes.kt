package com.dorderio.core.util

import java.util.Locale

/** What the file of one size or kind adds to the base path: "_medium" for MEDIUM. */
fun Enum<*>.fileSuffix(): String = "_" + name.lowercase(Locale.ROOT)

/** The suffix of the file that a page is rendered to at [size]. */
fun renderSuffix(size: Enum<*>): String = size.fileSuffix()
