/*
 * Handles the editor's Customize press. Once a project exists, it opens the customize sheet. If
 * the project needs a restricted template that is not loaded yet, it fetches and parses that
 * template first. Without a project, it waits for the activity's ready callback and retries once,
 * or shows an error message if there is still no project.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.weBrandUrl
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.utilities.AccountState
import com.dorderio.app.utilities.Logger
import com.dorderio.core.base.gson
import com.dorderio.core.util.log
import org.json.JSONObject

/** Represents a click on 'Customize' button of the editor toolbar. */
class CustomizeAction(private val activity: DesignEditorActivity) : (() -> Unit) {

    /**
     * A named alias for invoke, so callers can trigger the action without using function-call
     * syntax on the instance.
     */
    fun customize() = invoke()

    override fun invoke() {
        activity.run {
            if (project != null) {
                Logger.event("Editor: Customize Pressed")
                with(project!!) {
                    // Projects made from a company's restricted template need it loaded before customizing
                    if (isRestrictedTemplate() && restrictedTemplate == null)
                        // The sheet opens only in this request's callback, after
                        // restrictedTemplate is parsed from the response data. The path is filled
                        // with the company id and the project's template id.
                        ApiRequest<JSONObject>(this@run, "api/brand/companies/%1\$s/templates/%2\$s".format(
                                AccountState.companyId(), project!!.templateId),
                                null, Constants.weBrandUrl()) {
                            log("template: ${it.data}")
                            restrictedTemplate = gson.fromJson(
                                    it.data?.toString(),
                                    RestrictedTemplate::class.java)
                            showCustomizeSheet()
                        }
                    else
                        showCustomizeSheet()
                }
            } else {
                runOnReady {
                    if (project != null)
                        invoke()
                    else
                        AccountState.showMessage(this, R.string.we_could_not_process_your_request_at_this_time)
                }
            }
        }
    }
}
