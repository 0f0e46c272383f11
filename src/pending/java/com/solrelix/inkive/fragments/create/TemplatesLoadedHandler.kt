/*
 * Takes template formats, template URLs and a JSON object of sizes. If any of the three is null,
 * it shows a could-not-fetch toast and leaves the fragment untouched. Otherwise it hands both
 * lists to the fragment and appends one TemplateSize for each key of the sizes object. It then has
 * the fragment update formats and templates, and hides the progress bar.
 */
package com.solrelix.inkive.fragments.create

import android.view.View

import com.solrelix.dorderio.R
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.TemplateSize
import com.solrelix.inkive.utilities.showToast
import com.solrelix.inkive.widget.MaterialProgressBar

import org.json.JSONObject

internal class TemplatesLoadedHandler(private val fragment: PickFormatFragment) : (ArrayList<String>?, ArrayList<String>?, JSONObject?) -> Unit {
    override fun invoke(formats: ArrayList<String>?, templatesURL: ArrayList<String>?, sizes: JSONObject?) {
        if (formats == null || templatesURL == null || sizes == null) {
            showToast(fragment.activity, R.string.could_not_fetch_templates)
        } else {
            // Templates and formats are set first so that updateFormats and updateTemplates at the
            // end work on the new lists.
            this@TemplatesLoadedHandler.fragment.setTemplates(templatesURL)
            this@TemplatesLoadedHandler.fragment.setFormats(formats)

            // names() returns null for an empty JSONObject, so the ?: 0 makes the loop run zero
            // times.
            for (pos in 0 until (sizes.names()?.length() ?: 0)) {
                val key = sizes.names().getString(pos)
                val size = sizes.getJSONObject(key)
                val agTemplateSize = TemplateSize(key)
                // Each size object needs all four bounds, because getDouble throws on a missing
                // key.
                agTemplateSize.minWidth = size.getDouble("min_width")
                agTemplateSize.minHeight = size.getDouble("min_height")
                agTemplateSize.maxWidth = size.getDouble("max_width")
                agTemplateSize.maxHeight = size.getDouble("max_height")
                // Sizes are appended to the fragment's list, which is not cleared here.
                this@TemplatesLoadedHandler.fragment.sizes.add(agTemplateSize)
            }
            this@TemplatesLoadedHandler.fragment.updateFormats()
            this@TemplatesLoadedHandler.fragment.updateTemplates()
            fragment.requireView().findViewById<MaterialProgressBar>(ViewIds.progressBar).visibility = View.GONE
        }
    }
}
