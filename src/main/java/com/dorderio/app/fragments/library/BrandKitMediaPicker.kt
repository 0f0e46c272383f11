package com.dorderio.app.fragments.library

import com.dorderio.app.fragments.MediaPickerScreen
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Media
import com.dorderio.app.model.MediaElement
import org.json.JSONObject

/** The pictures or videos of one kind ([type]) in the brand kit, to pick from. */
abstract class BrandKitMediaPicker<T : MediaElement>(private val type: String) : MediaPickerScreen<T>() {

    abstract fun parse(jo: JSONObject): T

    override fun fetchItems(offset: Int): List<T>? =
        if (offset == 0) fetchBrandKitAssets(context, type)?.map(::parse) else emptyList()

    override fun toMedia(item: T): Media = item.toMedia()

    override fun thumbOf(item: T) = item.thumbUrl ?: item.url

    override fun titleOf(item: T) = item.name

    /** A video that the upload service put in the brand kit ("cmdVideoUploadedToBrandKit") shows among the videos. */
    fun onEventMainThread(event: CommandEvent) {
        if (event.command == "cmdVideoUploadedToBrandKit" && type == "video") refreshFromNetwork()
    }
}
