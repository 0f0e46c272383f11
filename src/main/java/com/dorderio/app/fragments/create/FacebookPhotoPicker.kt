package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.fragments.MediaPickerScreen
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import org.json.JSONObject

/** The photos of one Facebook album ("argAlbumId") of the signed-in user, to pick from. */
class FacebookPhotoPicker : MediaPickerScreen<JSONObject>() {

    override val screen = Screen.FACEBOOK_PHOTO_PICKER

    override fun fetchItems(offset: Int): List<JSONObject>? {
        val album = arguments?.getString("argAlbumId")
        return if (offset == 0 && !album.isNullOrEmpty()) fetchFacebookList("$album/photos", "id,picture,images") else emptyList()
    }

    override fun thumbOf(item: JSONObject): String? = item.optString("picture")

    /** The largest of the photo's sizes; Facebook lists them largest first. */
    override fun toMedia(item: JSONObject): Media {
        val image = item.optJSONArray("images")?.optJSONObject(0)
        return Media(Media.typeOnlineUrl).also {
            it.url = image?.optString("source") ?: item.optString("picture")
            it.thumbUrl = item.optString("picture")
            it.platformPhotoId = item.optString("id")
            image?.let { jo -> it.size = Size(jo.optInt("width").toFloat(), jo.optInt("height").toFloat()) }
        }
    }
}
