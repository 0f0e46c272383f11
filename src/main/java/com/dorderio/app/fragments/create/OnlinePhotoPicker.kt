/*
 * Pages through marketplace image results for the query that the last image search stored in the
 * user's prefs. fetchItems rebuilds that prefs key and turns the grid's offset into a page number.
 * It runs the request on the calling thread, unwraps each result and drops those the user can't
 * use. toMedia carries the url, thumbnail and name into an online-URL Media.
 */
package com.dorderio.app.fragments.create

import android.net.Uri
import com.dorderio.app.ApiUrls
import com.dorderio.app.Screen
import com.dorderio.app.fragments.MediaPickerScreen
import com.dorderio.app.model.Media
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.hasPremiumAccess
import com.dorderio.app.utilities.hasShutterstock
import com.dorderio.app.utilities.isCompanyUser
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.stringValue
import org.json.JSONObject

/** The stock images of the marketplace search, for the last image search the user made, to pick from. */
class OnlinePhotoPicker : MediaPickerScreen<JSONObject>() {

    override val screen = Screen.ONLINE_PHOTO_PICKER

    /** The key under which the last image search is kept, as the home search stores it. */
    private val searchPrefsKey: String
        get() = "prefsKeyLastSearchFor_" + SEARCH_PATH + (if (isCompanyUser()) "_company_${companyId()}" else "") +
                (if (!hasShutterstock()) "_no_shutterstock" else "")

    /** Paid images are listed only to users whose plan includes them. */
    override fun fetchItems(offset: Int): List<JSONObject>? {
        val query = Uri.encode(userPrefs.stringValue(searchPrefsKey))
        // Pages are numbered from 1. Offset 0 gives page 1 and offset 50 gives page 2, while an
        // offset of 75 rounds down to page 2.
        val page = offset / PAGE_SIZE + 1
        val (result, _) = FirestarterK.execute(
            JSONObject::class, null, ApiUrls.marketplaceHost, "$SEARCH_PATH?query=$query&page=$page&per_page=$PAGE_SIZE",
            MethodType.GET, null, doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false
        )
        // A failed request gives null, while an answer without "results" gives an empty list.
        val results = (result ?: return null).optJSONArray("results") ?: return emptyList()
        // An entry may wrap its image under "data", else the entry itself is used. Entries without
        // a url are dropped, and so are paid ones unless the user has premium access.
        return (0 until results.length()).mapNotNull { i ->
            results.optJSONObject(i)?.let { it.optJSONObject("data") ?: it }
        }.filter { it.optString("url").isNotEmpty() && (!it.optBoolean("paid") || hasPremiumAccess()) }
    }

    override fun thumbOf(item: JSONObject): String? = item.optString("thumb_url").ifEmpty { item.optString("url") }

    /**
     * An empty name becomes null, so the Media has no description.
     */
    override fun titleOf(item: JSONObject): String? = item.optString("name").ifEmpty { null }

    override fun toMedia(item: JSONObject) = Media(Media.typeOnlineUrl).also {
        it.url = item.optString("url")
        it.thumbUrl = thumbOf(item)
        it.description = titleOf(item)
    }

    companion object {
        /**
         * This path is also part of searchPrefsKey, so changing it changes which stored search is
         * read.
         */
        private const val SEARCH_PATH = "business/marketplace/search/Image"
        /**
         * This value sets both per_page and the offset-to-page step, which keeps the two in step.
         */
        private const val PAGE_SIZE = 50
    }
}
