package com.dorderio.app.model

import org.json.JSONObject

/**
 * One of the program's own ads, as the back-end lists them (see [Cache.ads]): its picture [imageUrl]
 * and the page [url] that a tap opens.
 */
class Ad(val json: JSONObject) {
    val id: String get() = json.optString("id")
    val title: String? get() = json.optString("title").ifEmpty { null }
    val imageUrl: String? get() = json.optString("image_url").ifEmpty { null }
    val url: String? get() = json.optString("url").ifEmpty { null }

    companion object {
        /** The ads loaded into [Cache.ads]; empty until they are loaded. */
        fun cached(): List<Ad> = Cache.ads?.map { Ad(it) }.orEmpty()
    }
}
