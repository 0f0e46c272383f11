/*
 * Handles one page of online image search results sent back as JSON. If the response holds a
 * "data" array, the fragment's page count goes up. Each entry's nested "data" object becomes an
 * online AgPhoto, and the new ones go into the fragment's photo holder. A null response, or one
 * without "data", changes nothing, not even the page count. A non-empty page hides the empty-state
 * text, and the adapter is refreshed only when the fragment allows it.
 */
package com.solrelix.inkive.fragments.create

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.solrelix.dorderio.R
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgPhoto
import com.solrelix.inkive.utilities.setVisible

import org.json.JSONObject

internal class OnlineSearchResultsHandler(val fragment: OnlineSearchPickerFragment) : (JSONObject?) -> Unit {
    override fun invoke(response: JSONObject?) {
        response?.let { response ->
            if (response.has("data")) {
                // The page counter rises for any response that carries "data", even an empty one,
                // and it does so before any entry is read.
                ++fragment.pages
                val jsonOnlineImages = response.getJSONArray("data")
                // An empty page shows the no-results text only when no earlier result is held;
                // otherwise the loaded results stay.
                if (jsonOnlineImages.length() == 0) {
                    if (fragment.photoHolder().photos.isNotEmpty()) return
                    fragment.clearResults()
                    fragment.requireView().findViewById<TextView>(ViewIds.tvEmpty).setText(R.string.no_results)
                    fragment.requireView().findViewById<TextView>(ViewIds.tvEmpty).setVisible(true)
                } else {
                    // Results arrived, so the empty-state text is hidden before the entries are
                    // parsed.
                    fragment.requireView().findViewById<TextView>(ViewIds.tvEmpty).setVisible(false, 500, false)
                    val onLinePhotosArray = mutableListOf<AgPhoto>()
                    for (pos in 0 until jsonOnlineImages.length()) {
                        val object3 = jsonOnlineImages.getJSONObject(pos)
                        val image = object3.getJSONObject("data")
                        if (image.optString("url") != null) {
                            val onLinePhotos = AgPhoto(AgPhoto.TYPE_ONLINE)
                            onLinePhotos.width = image.optInt("thumb_width")
                            onLinePhotos.height = image.optInt("thumb_height")
                            // optInt gives 0 for a missing key, and a zero in either side resets
                            // both to 300 by 300; e.g. thumb_width 640 with no thumb_height ends
                            // as 300 x 300.
                            if (onLinePhotos.width == 0 || onLinePhotos.height == 0) {
                                onLinePhotos.width = 300
                                onLinePhotos.height = 300
                            }
                            // Both thumb_photo and original_photo are required: getString throws
                            // when either is missing, so the rest of the page is not read.
                            onLinePhotos.thumbUrl = image.getString("thumb_photo")
                            onLinePhotos.url = image.getString("original_photo")
                            // The original photo URL also serves as the photo's id.
                            onLinePhotos.photoId = onLinePhotos.url
                            onLinePhotosArray.add(onLinePhotos)
                            // contains relies on AgPhoto's equality, so an entry already held from
                            // an earlier page is not added a second time.
                            if (!(fragment.photoHolder().photos.contains(onLinePhotos)))
                                fragment.photoHolder().photos.add(onLinePhotos)
                        }
                    }
                    // When canUpdateAdapter is false, the photos are still stored but are not
                    // shown yet; the progress bar stays visible.
                    if (fragment.canUpdateAdapter()) {
                        fragment.requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        fragment.adapter?.refresh()
                    }
                }
            }

        }
    }
}
