/*
 * Handles one page of text banner entries. It hides the progress bar and calls updateList. For a
 * response with "data", it sets hasMore from the page size, appends an AgElement for each entry
 * and notifies the adapter. A null response, or one without "data", shows no error and changes
 * nothing more.
 */
package com.solrelix.inkive.fragments.editor

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.AgElementType
import com.solrelix.inkive.widget.MaterialProgressBar

import org.json.JSONArray
import org.json.JSONObject

internal class TextBannerElementsCallback(
    private val fragment: TextBannerPickerFragment,
    private val limit: Int
) : (JSONObject?) -> Unit {
    override fun invoke(it: JSONObject?) {
        fragment.requireView().findViewById<MaterialProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE
        fragment.updateList()
        it?.let { response ->

            if (response.has("data")) {
                val resultArray: JSONArray = response.getJSONArray("data")
                // hasMore is true only when the page reaches limit; e.g. limit 30 with 12 entries
                // gives false.
                fragment.hasMore = resultArray.length() >= limit
                if (resultArray.length() == 0) {
                    // The empty text appears only when no earlier page loaded any element.
                    if (fragment.elements.size == 0) {
                        fragment.requireView().findViewById<TextView>(ViewIds.tvEmpty).visibility = View.VISIBLE
                    }
                } else {
                    for (pos in 0 until resultArray.length()) {
                        val resp3 = resultArray.getJSONObject(pos)
                        if (resp3.getString("url") != null) {
                            // Fields are read straight from each entry, not from a nested "data"
                            // object, and getString and getInt throw on a missing key.
                            val agElement = AgElement(resp3.getString("id"))
                            agElement.type = AgElementType.sticker
                            agElement.name = resp3.getString("name")
                            agElement.width = resp3.getInt("width")
                            agElement.height = resp3.getInt("height")
                            agElement.url = resp3.getString("url")
                            fragment.elements.add(agElement)
                        }
                    }
                    fragment.updateList()
                }
                // This also runs for an empty page; the !! requires the recycler to already have
                // an adapter.
                fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter!!.notifyDataSetChanged()
            }
        }
    }
}
