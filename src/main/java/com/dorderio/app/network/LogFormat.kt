package com.dorderio.app.network

/** This answer of the back-end as one line of a log: without line breaks, its first 500 characters. */
fun String.formatForLog(): String = replace(Regex("\\s*\\n\\s*"), " ").take(500)
