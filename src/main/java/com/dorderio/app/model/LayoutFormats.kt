package com.dorderio.app.model

/** The formats and project lists that [Cache] keeps, as the PDF and template screens read them. */
object LayoutFormats {
    /** Copies of every format, which the caller may change. */
    fun all(): MutableList<LayoutFormat> = Cache.allFormats()

    /** The formats that designs are made in. */
    fun formats(): List<LayoutFormat> = Cache.formats

    /** The cached project lists, by data key. */
    fun projects(): MutableMap<String, MutableList<Project>> = Cache.projects

    /** The load state of each cached list, by data key. */
    fun cacheStates(): MutableMap<String, CacheState> = dataAges
}
