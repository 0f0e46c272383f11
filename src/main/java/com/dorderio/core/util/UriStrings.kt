package com.dorderio.core.util

import android.net.Uri

/** This text parsed as a URI. */
fun String.asUri(): Uri = Uri.parse(this)

/** This URL path without its leading and trailing slashes, with its %-escapes decoded. */
val String.sanitizedUrl: String get() = Uri.decode(trim().trim('/'))
