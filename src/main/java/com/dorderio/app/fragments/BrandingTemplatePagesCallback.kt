/*
 * Parses one restricted template from the response, stores it on the Templates screen, swaps it
 * into cached lists, sends an event and refreshes the adapter. It then turns any pending folderId
 * into a selection or an error toast.
 */
package com.dorderio.app.fragments

import com.solrelix.dorderio.R
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.showGenericError
import com.dorderio.core.util.toObject
import com.dorderio.core.util.toastLong
import org.json.JSONObject
import com.dorderio.app.model.RestrictedTemplate as RestrictedItem
import com.dorderio.app.network.ApiResponse

internal class BrandingTemplatePagesCallback(private val templates: Templates) : (ApiResponse<JSONObject>) -> Unit {
    override fun invoke(it: ApiResponse<JSONObject>) {
        val restrictions = it.result
        // A null result gives a null r, which ends in the generic error below.
        val r = restrictions?.toString()?.toObject<RestrictedItem>(TemplateTypeToken(), "")

        if (r != null) {
            templates.restrictedTemplate = r

            // Swap the freshly loaded template into every cached list that already holds it
            for (e in Cache.templateLists.values) {
                // Matching is by id among RestrictedTemplate entries only, and only the first
                // match in each list is replaced.
                val contentPosition = e.indexOfFirst { it is RestrictedItem && it.id == r.id }
                if (contentPosition > -1)
                    e[contentPosition] = r
            }

            Event("cmdRestrictedTemplateLoaded", r).send(0L)

            templates.refreshAdapter()

            if (templates.folderId != null && templates.folderId == r.id) {
                templates.folderId = null
                templates.campaignId = r.id
                templates.selectTemplate(null, templates.items.indexOf(r), r)
                // Called here because the return skips the shared call at the end.
                templates.stopRefreshing()
                return
            } else if (templates.folderId != null) {
                templates.folderId = null
                templates.toastLong(R.string.unfortunately_an_error_has_occurred_please_try_again_etc)
            }
        } else {
            templates.showGenericError()
        }

        templates.stopRefreshing()
    }
}
