/*
 * Handles a page of layouts from the server: it hides the progress bar, turns each object of the
 * "data" array into an AgLayout appended to the fragment's layoutsAndGrids, and refreshes the
 * list. An empty array ends layout paging and hands off to the SVG grid fetch, starting at
 * setsFetched. A null response only shows an error message.
 */
package com.solrelix.inkive.fragments

import android.support.v7.widget.RecyclerView
import android.view.View
import com.solrelix.dorderio.R
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgLayout
import com.solrelix.inkive.utilities.MessageUtils
import com.solrelix.inkive.widget.MaterialProgressBar
import org.json.JSONObject

internal class FetchLayoutsCallback(val fragment: PickTemplateFragment) : (JSONObject?) -> Unit {
    override fun invoke(response: JSONObject?) {
        // Hidden before any branch, so the spinner goes away on success, on an empty page and on
        // failure alike.
        fragment.requireView().findViewById<MaterialProgressBar>(ViewIds.progressBar).visibility = View.GONE

        if (response != null) {
            val jaLayouts = response.getJSONArray("data")

            if (jaLayouts.length() == 0) {
                fragment.logState()
                fragment.onNoMoreLayouts()
                fragment.fetchSvgGridsFrom(fragment.setsFetched)
                return
            }

            // Running count of layouts received; a page of 12 after 24 earlier makes it 36.
            fragment.layoutsFetched += jaLayouts.length()
            fragment.logState { "fetched layouts count: ${jaLayouts.length()}" }
            fragment.logState { "jaLayouts: $jaLayouts" }
            fragment.logState { "layoutsAndGrids.size: ${fragment.layoutsAndGrids.size}" }

            for (i in 0 until jaLayouts.length()) {
                val joLayout = jaLayouts.getJSONObject(i)

                // getInt and getString throw JSONException on a missing key, which stops the loop
                // with the earlier layouts already added and the adapter not yet notified.
                val layout = AgLayout(joLayout.getInt("id")).apply {
                    active = joLayout.getString("active")
                    formatHeight = joLayout.getString("format_height")
                    formatId = joLayout.getString("format_id")
                    formatWidth = joLayout.getString("format_width")
                    name = joLayout.getString("name")
                    set = joLayout.getString("set")
                    url = joLayout.getString("url")
                    // Any nonzero is_premium counts as premium.
                    isPremium = joLayout.getInt("is_premium") != 0
                }

                fragment.layoutsAndGrids.add(layout)
            }

            fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter!!.notifyDataSetChanged()
        } else {
            MessageUtils.showMessage(fragment.activity, R.string.could_not_fetch_templates)
        }
    }
}
