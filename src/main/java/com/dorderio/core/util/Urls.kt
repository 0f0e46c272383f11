package com.dorderio.core.util

import android.util.Patterns

/** An http or https address. */
val String?.isWebUrl: Boolean
    get() = this != null && (startsWith("http://", true) || startsWith("https://", true))

val String?.isWebLink: Boolean get() = isWebUrl

val String?.isUrl: Boolean get() = isWebUrl

/** A whole web address that parses as one, not only its scheme. */
val String?.isValidUrl: Boolean
    get() = this != null && isWebUrl && Patterns.WEB_URL.matcher(this).matches()

@JvmName("checkValidUrl")
fun String?.isValidUrl(): Boolean = isValidUrl

@JvmName("validUrl")
fun isValidUrl(url: String?): Boolean = url.isValidUrl

fun String.isContentUriString(): Boolean = startsWith("content://", true)
