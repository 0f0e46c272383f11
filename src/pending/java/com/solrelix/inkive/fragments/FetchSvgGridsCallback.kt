/*
 * Handles a response of SVG layout grids. On a SUCCESS status it advances setsFetched, builds an
 * AgLayoutGrid for each item of the MESSAGE array and appends it to the fragment's layoutsAndGrids
 * before refreshing the list. Each grid gets the current layout format's size, a 1-based position
 * within its run of arrangements with the same key count, and a standalone SVG built from the
 * item's defs and body. Any other response only hides the progress bar.
 */
package com.solrelix.inkive.fragments

import android.support.v7.widget.RecyclerView
import android.view.View
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgLayoutGrid
import com.solrelix.inkive.widget.MaterialProgressBar
import org.json.JSONObject

internal class FetchSvgGridsCallback(val fragment: PickTemplateFragment) : (JSONObject?) -> Unit {
    private val setsAtATime = 3

    /**
     * The response holds "STATUS" and a "MESSAGE" array of grids,
     * each with "arrangement", "defs" and "svg".
     */
    override fun invoke(response: JSONObject?) {
        fragment.requireView().findViewById<MaterialProgressBar>(ViewIds.progressBar).visibility = View.GONE

        if (response != null && response.optString("STATUS") == "SUCCESS") {
            // Advances by 3 on every successful response, even when MESSAGE is missing or empty.
            fragment.setsFetched += setsAtATime
            val jaLayoutGrids = response.optJSONArray("MESSAGE")
            if (jaLayoutGrids != null && jaLayoutGrids.length() > 0) {
                val index = 0
                // Key count of the first arrangement; it sets the first level that later
                // arrangements are compared with.
                var jsonArrLevelFirstValue = jaLayoutGrids.getJSONObject(index).getJSONObject("arrangement").length()

                val indexForLevelValues = 1
                var indexValue = indexForLevelValues
                var sameArrlevel = true
                for (i in 0 until jaLayoutGrids.length()) {
                    val joLayout = jaLayoutGrids.getJSONObject(i)

                    val arrangementJson = joLayout.getJSONObject("arrangement")
                    val layoutGrid = AgLayoutGrid(arrangementJson)
                    layoutGrid.width = fragment.layoutFormat!!.width
                    layoutGrid.height = fragment.layoutFormat!!.height
                    // A grid whose arrangement has as many keys as the current level continues
                    // that run. Key counts 2,2,3,3 give indexes 1,2,1,2.
                    sameArrlevel = arrangementJson.length() == jsonArrLevelFirstValue
                    if (sameArrlevel) {
                        layoutGrid.index = indexValue++
                    } else {
                        // The level rises by exactly one per change and the new run starts at 1,
                        // so the next match gets 2.
                        jsonArrLevelFirstValue++
                        layoutGrid.index = indexForLevelValues
                        indexValue = indexForLevelValues + 1
                    }

                    // placeholder rects get a gainsboro fill
                    val defs = joLayout.getString("defs")
                            .replace("<rect id", "<rect fill=\"gainsboro\" id")

                    // Each grid becomes its own SVG document sized by gridSize(), with the defs in
                    // a layout_defs block and the body inside a group titled Main.
                    layoutGrid.svg = "<svg width=\"${fragment.gridSize().width}\" height=\"${fragment.gridSize().height}\" xmlns=\"http://www.w3.org/2000/svg\"\n" +
                            "                        xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n" +
                            "                        <defs id=\"layout_defs\">" +
                            defs +
                            "</defs>\n" +
                            "                        <g class=\"main\"><title>Main</title>" +
                            joLayout.getString("svg") +
                            "</g></svg>"

                    fragment.layoutsAndGrids.add(layoutGrid)
                }
                fragment.logState { "layoutsAndGrids.size: ${fragment.layoutsAndGrids.size}" }
            }
            // Runs even when MESSAGE was empty, so the list redraws after any successful response.
            fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter!!.notifyDataSetChanged()
        }
    }
}
