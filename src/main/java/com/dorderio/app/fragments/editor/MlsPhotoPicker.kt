package com.dorderio.app.fragments.editor

import com.dorderio.app.Screen
import com.dorderio.app.fragments.MediaPickerScreen
import com.dorderio.app.model.Media
import org.json.JSONArray

/** The photos of the chosen property listing (MLS), given as "argMlsImages", to pick from. */
class MlsPhotoPicker : MediaPickerScreen<String>() {

    override val screen = Screen.MLS_PHOTO_PICKER

    /** Each image is its address, or an object that holds it under "url". */
    override fun defaultItems(): List<String> {
        val images = JSONArray(arguments?.getString("argMlsImages") ?: return emptyList())
        return (0 until images.length()).mapNotNull { i -> images.optJSONObject(i)?.optString("url") ?: images.optString(i) }
            .filter { it.isNotEmpty() }
    }

    override fun thumbOf(item: String) = item

    override fun toMedia(item: String) = Media(Media.typeOnlineUrl).also { it.url = item }
}
