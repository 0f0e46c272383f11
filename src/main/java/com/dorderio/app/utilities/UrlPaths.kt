package com.dorderio.app.utilities

/**
 * This URL with [path] added after one slash: "https://a.b/c".appendPath("/thumb/") gives
 * "https://a.b/c/thumb/". A null or empty path leaves the URL as it is.
 */
fun String.appendPath(path: String?): String =
    if (path.isNullOrEmpty()) this else trimEnd('/') + "/" + path.trimStart('/')
