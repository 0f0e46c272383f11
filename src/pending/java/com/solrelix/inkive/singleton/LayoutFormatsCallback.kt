/*
 * Parses the server's layout-format reply into AgLayoutFormat and LayoutGroup lists and stores
 * them, together with the limits object, in ActivityTracker. It then hands what ActivityTracker
 * returns to the completion. A null reply, or one without "data", yields completion(null, null,
 * null).
 */
package com.solrelix.inkive.singleton

import com.solrelix.inkive.model.AgLayoutFormat
import com.solrelix.inkive.model.LayoutGroup
import org.json.JSONObject

class LayoutFormatsCallback(private val resizeFactor: Float, private val completion:(List<AgLayoutFormat>?, List<LayoutGroup>?, JSONObject?)->Unit):(JSONObject?)->Unit  {

    override fun invoke(p1: JSONObject?) {

        // Only "data" is checked; "items", "limits" and the top-level "max_number_of_grid_photos"
        // are read with org.json getters that throw JSONException when a key is absent, and in
        // that case completion is never called.
        if (p1 != null && p1.has("data")) {

            val layoutFormats = arrayListOf<AgLayoutFormat>()
            val layoutGroups = arrayListOf<LayoutGroup>()

            val jArrayFormats = p1.getJSONArray("data")
            val jArrayItems = p1.getJSONArray("items")

            for (i in 0 until jArrayItems.length()) {
                val jObjectItem = jArrayItems.getJSONObject(i)

                val jArray = jObjectItem.getJSONArray("data")
                val items = arrayListOf<String>()
                for (j in 0 until jArray.length()) {
                    items.add(jArray.getString(j))
                }
                ActivityTracker.reset()
                StringBuilder("items: ").append(items)

                layoutGroups.add(LayoutGroup(jObjectItem.getString("name"), items))
            }

            for (i in 0 until jArrayFormats.length()) {
                val jObject = jArrayFormats.getJSONObject(i)

                val layoutFormat = AgLayoutFormat(
                    jObject.getInt("id"),
                    jObject.getString("string_id"),
                    jObject.getString("name")
                )

                layoutFormat.height = jObject.getDouble("height").toFloat()
                layoutFormat.width = jObject.getDouble("width").toFloat()
                // Thumbnail sizes are divided by resizeFactor and truncated toward zero: a
                // thumb_height of 250 with a factor of 2.0 gives 125 rows, and 251 also gives 125.
                layoutFormat.rows = (jObject.getDouble("thumb_height").div(resizeFactor)).toInt()
                layoutFormat.columns = (jObject.getDouble("thumb_width").div(resizeFactor)).toInt()
                layoutFormat.previewUrl = jObject.getString("url")
                layoutFormat.backgroundUrl = jObject.getString("unit")

                // Every format gets the same spacing, read from the reply's top level and not from
                // the format object.
                layoutFormat.spacing = p1.getInt("max_number_of_grid_photos")

                layoutFormats.add(layoutFormat)
            }

            val limitObject = p1.getJSONObject("limits")
            ActivityTracker.setLimits(limitObject)

            ActivityTracker.setLayoutFormats(layoutFormats)
            ActivityTracker.setLayoutGroups(layoutGroups)

            // Passes the values read back from ActivityTracker after the setters above, not the
            // local lists.
            completion(
                ActivityTracker.layoutFormats(),
                ActivityTracker.layoutGroups(),
                ActivityTracker.limits()
            )
        } else {
            completion(null, null, null)
        }

    }

}
