/*
 * Handles sticker search results. It hides the progress bar and stores the search text, with null
 * becoming empty. It then appends a sticker AgElement built from each entry's nested "data" object
 * and updates the list and the adapter. A null response, or one without "data", shows a generic
 * error.
 */
package com.solrelix.inkive.fragments.editor

import android.support.v7.widget.RecyclerView
import android.view.View

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.AgElementType
import com.solrelix.inkive.network.ApiRequest2
import com.solrelix.inkive.utilities.showGenericError
import com.solrelix.inkive.widget.MaterialProgressBar

import org.json.JSONArray
import org.json.JSONObject

internal class StickerSearchCallback(
    val fragment: StickerPickerFragment,
    private val search: String?
) : (JSONObject?) -> Unit {
    override fun invoke(response: JSONObject?) {
        fragment.requireView().findViewById<MaterialProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE

        // The text is stored before the response is checked, so a failed search still records it.
        fragment.searchText = search ?: ""

        if (response != null && response.has("data")) {
            val data: JSONArray = response.getJSONArray("data")
            // Results are appended to fragment.elements, which this callback does not clear.
            for (pos in 0 until data.length()) {
                val resp3 = data.getJSONObject(pos)
                val image = resp3.getJSONObject("data")
                if (image.getString("url") != null) {
                    // id, name, width, height and url are all required, because getString and
                    // getInt throw on a missing key.
                    val agElement = AgElement(image.getString("id"))
                    agElement.type = AgElementType.sticker
                    agElement.name = image.getString("name")
                    agElement.width = image.getInt("width")
                    agElement.height = image.getInt("height")
                    agElement.url = image.getString("url")
                    fragment.elements.add(agElement)
                }
            }
            fragment.updateList()

            fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter!!.notifyDataSetChanged()
        } else {
            showGenericError(fragment.context)
        }

        // Whatever the outcome above, the category request is sent on each call while categories
        // are still empty, and StickerCategoriesCallback then fills them.
        if (fragment.categories.size == 0)
            ApiRequest2(fragment.context, "api/search/category?type=sticker", callback = StickerCategoriesCallback(fragment))
    }
}
