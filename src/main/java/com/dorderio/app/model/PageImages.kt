package com.dorderio.app.model

private val sizeSegment = Regex("/\\d+/")

/** [url] with its last size part ("/344/") swapped for [size], or [url] as it is when it has none. */
internal fun sized(url: String, size: String): String {
    val match = sizeSegment.findAll(url).lastOrNull() ?: return url
    return url.replaceRange(match.range, size)
}

/**
 * The address of the page's picture at [size] as [project] shows it now: its thumbnail, marked
 * with the project's last change so that an edited page is not taken from a cache.
 */
fun Page.imageUrl(size: String, project: Project): String {
    val base = imageUrl(size)
    val version = maxOf(modified, project.lastModified())
    if (version == 0L) return base
    return base + (if ('?' in base) "&" else "?") + "v=" + version
}
