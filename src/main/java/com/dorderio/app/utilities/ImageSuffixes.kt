package com.dorderio.app.utilities

import com.dorderio.app.model.Cache

/** Keys of the template groups and formats that are made to be printed. */
object ImageSuffixes {
    /** The key of the group of printable formats. */
    const val PRINTABLE_FORMATS = "PRINTABLE_FORMATS"

    /** The printable group's key and the keys of its formats, as cached. */
    fun printableKeys(): List<String> = synchronized(Cache.campaigns) {
        Cache.campaigns.filter { it.key == PRINTABLE_FORMATS }.flatMap { campaign -> listOf(campaign.key) + campaign.formats.map { it.key } }
    }
}
