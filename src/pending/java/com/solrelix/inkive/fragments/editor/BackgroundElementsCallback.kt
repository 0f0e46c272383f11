/*
 * Handles one page of background elements. It hides the progress bar and calls updateList. For a
 * response with "data", it records whether more pages may follow, appends a background AgElement
 * for each entry and notifies the adapter. A null response, or one without "data", shows a generic
 * error.
 */
package com.solrelix.inkive.fragments.editor

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.AgElementType
import com.solrelix.inkive.utilities.showGenericError
import com.solrelix.inkive.widget.MaterialProgressBar

import org.json.JSONArray
import org.json.JSONObject

internal class BackgroundElementsCallback(
    private val fragment: BackgroundPickerFragment,
    private val limit: Int
) : (JSONObject?) -> Unit {
    override fun invoke(response: JSONObject?) {
        fragment.requireView().findViewById<MaterialProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE
        fragment.updateList()
        if (response != null && response.has("data")) {
            val resultArray: JSONArray = response.getJSONArray("data")
            // A full page means more may follow: with limit 20, a page of 20 sets hasMore true and
            // a page of 19 sets it false.
            fragment.setHasMore(resultArray.length() >= limit)
            if (resultArray.length() == 0) {
                // The empty text appears only when no earlier page loaded any element.
                if (fragment.elements.size == 0) {
                    fragment.requireView().findViewById<TextView>(ViewIds.tvEmpty).visibility = View.VISIBLE

                }
            } else {
                for (pos in 0 until resultArray.length()) {
                    val resp3 = resultArray.getJSONObject(pos)
                    val agElement = AgElement(resp3.getString("id"))
                    agElement.type = AgElementType.background
                    // The whole JSON entry is kept as the element's data.
                    agElement.data = resp3
                    // replace swaps every "-web." for "-thumb.", so "bg-web.png" becomes
                    // "bg-thumb.png".
                    agElement.url = resp3.getString("url").replace("-web.", "-thumb.")
                    fragment.elements.add(agElement)
                }
                fragment.updateList()
            }
            // This also runs for an empty page; the !! requires the recycler to already have an
            // adapter.
            fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter!!.notifyDataSetChanged()
        } else {
            showGenericError(fragment.context)
        }
    }
}
