package com.dorderio.app.utilities

/** The address of the thumbnail of the picture at [url]: the same file in the [folder] ("/thumb/") beside it. */
fun toThumbUrl(url: String, folder: String): String = url.substringBeforeLast('/') + folder + url.substringAfterLast('/')
