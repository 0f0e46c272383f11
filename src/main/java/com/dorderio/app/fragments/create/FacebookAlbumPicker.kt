package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.fragments.GridScreen
import com.dorderio.app.fragments.passedArgs
import com.dorderio.app.fragments.showScreen
import org.json.JSONObject

/** The Facebook photo albums of the signed-in user; a tap opens the album's photos with the picker's arguments. */
class FacebookAlbumPicker : GridScreen<JSONObject>() {

    override val screen = Screen.FACEBOOK_ALBUM_PICKER

    override fun fetchItems(offset: Int): List<JSONObject>? =
        if (offset == 0) fetchFacebookList("me/albums", "id,name,cover_photo{picture}") else emptyList()

    override fun thumbOf(item: JSONObject): String? = item.optJSONObject("cover_photo")?.optString("picture")

    override fun titleOf(item: JSONObject): String? = item.optString("name")

    override fun select(item: JSONObject) {
        showScreen(Screen.FACEBOOK_PHOTO_PICKER, *(passedArgs() + ("argAlbumId" to item.optString("id"))).toTypedArray())
    }
}
