/*
 * Handles the server reply to a request that creates a project from a template, and drives the
 * templates screen through the outcome. A 201 with a body deducts any credits spent, then saves
 * and caches the new project, opens it in its folder and passes it to the caller's callback. A 402
 * for a template leads to a subscription prompt, a credits prompt, or a single refresh keyed on
 * the template ID. Other failures are logged. They then either offer a connectivity retry that
 * rebuilds the same request or show a support error.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import android.util.Log
import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheDesign
import com.dorderio.app.model.openProjectInFolder
import com.dorderio.app.model.save
import com.dorderio.app.network.formatForLog
import com.dorderio.app.utilities.canShowDialogs
import com.dorderio.app.utilities.checkConnection
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.isSubscribed
import com.dorderio.app.utilities.onCancelled
import com.dorderio.app.utilities.parseProject
import com.dorderio.app.utilities.retryWhenConnected
import com.dorderio.app.utilities.showCreditsPrompt
import com.dorderio.app.utilities.showErrorMessage
import com.dorderio.app.utilities.showPicker
import com.dorderio.app.utilities.showSubscriptionPrompt
import com.dorderio.app.utilities.showSupportError
import com.dorderio.core.util.alertCompatCustom
import com.dorderio.core.util.showAlertCompat
import com.dorderio.core.util.titleOf
import com.dorderio.core.util.toast
import com.dorderio.core.base.getInt
import com.dorderio.core.base.getString
import com.dorderio.core.base.prefs
import com.dorderio.core.base.putInt
import com.dorderio.core.util.logException
import com.dorderio.core.util.isActive
import com.dorderio.core.util.toolbarActivity
import org.json.JSONObject
import com.dorderio.app.ApiUrls
import com.dorderio.app.network.ApiResponse
import java.net.HttpURLConnection
import kotlin.math.max

/**
 * Holds every argument needed to send the original request again, so the retry path can call
 * createProjectFromTemplate with the same values. Implementing (Any?) -> Unit lets an instance be
 * passed directly as a response callback.
 */
internal class CreateProjectResponseHandler(
    private val premium: Boolean,
    private val usingCredit: Int,
    private val templateId: Long?,
    private val templates: Templates,
    private val position: Int,
    private val folderId: Long,
    private val action: (project: Project?, designId: String, folderId: Long) -> Unit,
    private val wasSubscribed: Boolean,
    private val joParams: JSONObject,
    private val formatId: Long
) : (Any?) -> Unit {

    companion object {
        /**
         * Shared listener for the retry dialog's cancel button that runs no extra action.
         */
        private val DO_NOTHING: (DialogInterface) -> Unit = {}
    }

    override fun invoke(p1: Any?) {
        // The argument must be an ApiResponse, or this cast throws a ClassCastException.
        @Suppress("UNCHECKED_CAST")
        val response = p1 as ApiResponse<JSONObject>

        if (response.code == HttpURLConnection.HTTP_CREATED && response.data != null) {
            // Credits are deducted locally only for premium templates bought with a positive
            // credit count. The template ID is added to Cache.templateIds and its row in the list
            // is updated.
            if (premium && usingCredit > 0 && templateId != null) {
                Cache.templateIds += templateId
                templates.updateTemplate(position)
                // The stored balance drops by usingCredit but is clamped at zero: a balance of 3
                // with usingCredit 5 gives max(0, -2) = 0. The posted event then announces the
                // change.
                putInt(prefs(null), "prefsKeyCredit", max(0, getInt(prefs(null), "prefsKeyCredit") - usingCredit))
                Event("cmdNotifyCreditChanged").post(0L)
            }

            val projectId = response.data.getString("encoded_id")

            // Parsing may return null. In that case the project is not saved, cached or opened,
            // but the callback below still receives the encoded ID.
            val project = parseProject(response.data)
                    ?.also(Project::save)

            project?.let {
                // Caches the raw response under a design URL built from companyId and the encoded
                // ID, which fill %1$s and %2$s in that order.
                cacheDesign(ApiUrls.baseUrl() + "brand/companies/%1\$s/designs/%2\$s".format(companyId, projectId), response.data)
                openProjectInFolder(templates.activity, project, folderId, false, true)
            }

            // The callback runs only while the fragment is active and its toolbar activity is
            // visible. The progress indicator is hidden in every success case.
            if (templates.isActive() && templates.toolbarActivity?.visible == true)
                action(project, projectId, folderId)

            templates.setProgressVisibility(View.GONE)
        } else if (templateId != null && response.code == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
            // The template could not be used without paying for it
            if (wasSubscribed && premium) {
                // Subscribers who choose a premium template get the subscription prompt, whose
                // callback reports whether a subscription was acquired.
                templates.activity.showSubscriptionPrompt { subscriptionAcquired ->
                    templates.setProgressVisibility(View.GONE)

                    if (!subscriptionAcquired) {
                        templates.onCancelled()
                    } else if (isSubscribed) {
                        logException(Exception(
                            "Create project ${response.code} ${response.data.toString().formatForLog()} while subscribed for template " +
                                    templates.items.getOrNull(position)?.titleOf
                        ))
                        templates.activity?.showSupportError(
                            "create_project_${response.code}_despite_subscription",
                            messageId = R.string.failed_to_create_project_from_template_please_contact_s
                        )
                    } else {
                        // The prompt reported success but no subscription is active, so the user
                        // is sent back to pick a premium template.
                        templates.toast(R.string.you_have_no_active_subscriptions)
                        templates.activity.showPicker("Pick premium template")
                    }
                }
            } else if (premium) {
                // Premium template paid with credits
                templates.activity?.showCreditsPrompt { newCreditBalance ->
                    templates.setProgressVisibility(View.GONE)

                    // A null balance is treated as the user dismissing the credits prompt.
                    if (newCreditBalance == null) {
                        templates.onCancelled()
                    } else if (newCreditBalance < usingCredit) {
                        logException(Exception(
                            "Create project ${response.code} ${response.data.toString().formatForLog()}, not enough credits"
                        ))
                        templates.toast(
                            getString(R.string.terrible_failure) + "\n" +
                                    getString(R.string.please_try_again_soon)
                        )
                    } else if (templateId != templates.folderId && templateId != templates.campaignId) {
                        templates.folderId = templateId
                        templates.onRefresh()
                    } else {
                        logException(Exception(
                            "Create project ${response.code} ${response.data.toString().formatForLog()} with $newCreditBalance credits for template " +
                                    templates.items.getOrNull(position)?.titleOf
                        ))
                        templates.activity?.showSupportError(
                            "create_project_${response.code}_despite_enough_credits",
                            messageId = R.string.failed_to_create_project_from_template_please_contact_s
                        )
                    }
                }
            } else {
                // Free template: refresh once with the template ID, otherwise report it
                if (templateId != templates.folderId && templateId != templates.campaignId) {
                    // Unlike the credit path, the first 402 for a free template is logged before
                    // the single refresh.
                    templates.setProgressVisibility(View.GONE)
                    logException(Exception(
                        "Create project ${response.code} ${response.data.toString().formatForLog()}"
                    ))
                    templates.folderId = templateId
                    templates.onRefresh()
                } else {
                    templates.setProgressVisibility(View.GONE)
                    logException(Exception(
                        "Create project ${response.code} ${response.data.toString().formatForLog()} for free template " +
                                templates.items.getOrNull(position)?.titleOf
                    ))
                    templates.activity?.showSupportError(
                        "create_project_${response.code}_for_free_template",
                        messageId = R.string.failed_to_create_project_from_template_please_contact_s
                    )
                }
            }
        } else if (templates.activity.canShowDialogs) {
            // response.offline decides both the log level below and whether a retry dialog is
            // offered instead of a support error.
            val connectivityFailure = response.offline
            // Serves as the error key for both showErrorMessage and showSupportError, for example
            // create_project_500.
            val errorMessageForUser = "create_project_${response.code}"

            logException(if (connectivityFailure) Log.WARN else Log.ERROR, Exception(
                "Could not create project with template $joParams: ${response.code} - ${response.data.toString().formatForLog()}"
            ))

            // When awaitingResult is set, as the retry path below does, an offline failure shows a
            // plain error instead of offering another retry dialog.
            if (connectivityFailure && templates.awaitingResult) {
                templates.setProgressVisibility(View.GONE)
                templates.activity?.showErrorMessage(
                    errorMessageForUser,
                    getString(R.string.please_check_your_connection)
                )
            } else if (connectivityFailure) {
                templates.alertCompatCustom(R.string.please_check_your_internet_connection_and_try_again, builder = {
                    positiveButton(R.string.retry) {
                        templates.setProgressVisibility(View.VISIBLE)
                        // Waits for connectivity. If it is not restored, the spinner is hidden and
                        // a toast asks the user to check the connection.
                        templates.activity?.retryWhenConnected { connected ->
                            if (connected) {
                                templates.activity?.checkConnection(false) { online ->
                                    templates.awaitingResult = true

                                    if (!online) {
                                        templates.setProgressVisibility(View.GONE)
                                        templates.activity?.showErrorMessage(
                                            errorMessageForUser,
                                            getString(R.string.please_check_your_connection)
                                        )
                                    } else if (templates.isActive()) {
                                        // Resends the request with the stored arguments only if
                                        // the fragment is still active. Otherwise the spinner is
                                        // just hidden.
                                        templates.createProjectFromTemplate(position, templateId, formatId, premium, usingCredit, joParams, action)
                                    } else {
                                        templates.setProgressVisibility(View.GONE)
                                    }
                                }
                            } else {
                                templates.setProgressVisibility(View.GONE)
                                templates.toast(R.string.please_check_your_connection)
                            }
                        }
                    }
                    negativeButton(android.R.string.cancel, DO_NOTHING)
                    templates.setProgressVisibility(View.GONE)
                }).showAlertCompat()
            } else {
                // Failures not caused by connectivity go straight to support, keyed by the
                // response code.
                templates.setProgressVisibility(View.GONE)
                templates.activity?.showSupportError(
                    errorMessageForUser,
                    messageId = R.string.failed_to_create_project_from_template_please_contact_s
                )
            }
        }
    }
}
