/*
 * Gathers the Instagram media of the accounts linked to the user's pages, so that photos can be
 * picked from them. fetchItems walks from the pages to each linked account and then to that
 * account's media, dropping videos. toMedia turns a chosen item into an online-URL Media, using
 * thumbOf for its thumbnail.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.fragments.MediaPickerScreen
import com.dorderio.app.model.Media
import org.json.JSONObject

/** The photos of the Instagram business accounts linked to the signed-in Facebook user's pages, to pick from. */
class InstagramPhotoPicker : MediaPickerScreen<JSONObject>() {

    override val screen = Screen.INSTAGRAM_PHOTO_PICKER

    override fun fetchItems(offset: Int): List<JSONObject>? {
        // Everything loads for the first page, so later offsets add nothing.
        if (offset != 0) return emptyList()
        // Pages without a linked account or with an empty id are skipped. Each account then costs
        // one more Graph request, made one after another on the calling thread.
        return fetchFacebookList("me/accounts", "instagram_business_account")
            .mapNotNull { it.optJSONObject("instagram_business_account")?.optString("id")?.takeIf(String::isNotEmpty) }
            .flatMap { fetchFacebookList("$it/media", "id,media_type,media_url,thumbnail_url") }
            .filter { it.optString("media_type") != "VIDEO" }
    }

    /**
     * Falls back to media_url when there is no thumbnail_url.
     */
    override fun thumbOf(item: JSONObject): String? = item.optString("thumbnail_url").ifEmpty { item.optString("media_url") }

    override fun toMedia(item: JSONObject) = Media(Media.typeOnlineUrl).also {
        it.url = item.optString("media_url")
        it.thumbUrl = thumbOf(item)
        it.platformPhotoId = item.optString("id")
    }
}
