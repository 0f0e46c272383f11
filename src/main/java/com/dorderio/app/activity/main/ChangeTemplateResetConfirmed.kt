/*
 * Runs when the user confirms the change-template reset prompt. It logs the choice and, when the
 * editor holds a project, opens PickTemplateActivity for a result with request code 9100. Every
 * launch carries the project as JSON, the current page, an index one below that page and the
 * EDITOR_CHANGE_TEMPLATE flow. The state of restrictedTemplate decides which further extras are
 * added.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import intents.ActivityLauncher
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.utilities.isCompanyMember
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.toJson

internal class ChangeTemplateResetConfirmed(private val activity: DesignEditorActivity) : Function1<DialogInterface, Unit> {
    override fun invoke(p1: DialogInterface) {
        // The log line is written before the project check, so it appears even when nothing is
        // launched.
        CoreUtils.log("Editor: Change template reset msg confirmed")
        // With a null project nothing is launched and the confirmation is only logged.
        if (activity.project != null) {
            // Branch order matters. isRestricted == true is tested first, so a restricted template
            // takes the first branch, null takes the second, and any other non-null template
            // reaches the third. For example, currentPage 3 sends index 2.
            if (activity.restrictedTemplate?.isRestricted == true) {
                // A restricted template also forwards the restrictions, the template as JSON and
                // the isCompanyMember() flag.
                ActivityLauncher.startForResult(activity, PickTemplateActivity::class.java, 9100,
                    "argProject" to activity.project!!.toJsonString(),
                    "argEditorCurrentPage" to activity.currentPage,
                    "index" to activity.currentPage - 1,
                    "argRestrictions" to activity.restrictions.toString(),
                    "argRestrictedTemplate" to activity.restrictedTemplate!!.toJson(),
                    "argShowSet" to isCompanyMember(),
                    "argPickTemplateFlowType" to PickTemplateFlow.EDITOR_CHANGE_TEMPLATE)
            } else if (activity.restrictedTemplate == null) {
                // Without a template, only the project and page are passed.
                ActivityLauncher.startForResult(activity, PickTemplateActivity::class.java, 9100,
                    "argProject" to activity.project!!.toJsonString(),
                    "argEditorCurrentPage" to activity.currentPage,
                    "index" to activity.currentPage - 1,
                    "argPickTemplateFlowType" to PickTemplateFlow.EDITOR_CHANGE_TEMPLATE)
            } else if (activity.restrictedTemplate != null) {
                // A template that is present but not restricted forwards the restrictions and its
                // JSON, but not the argShowSet flag.
                ActivityLauncher.startForResult(activity, PickTemplateActivity::class.java, 9100,
                    "argProject" to activity.project!!.toJsonString(),
                    "argEditorCurrentPage" to activity.currentPage,
                    "index" to activity.currentPage - 1,
                    "argRestrictions" to activity.restrictions.toString(),
                    "argRestrictedTemplate" to activity.restrictedTemplate!!.toJson(),
                    "argPickTemplateFlowType" to PickTemplateFlow.EDITOR_CHANGE_TEMPLATE)
            }
        }
    }
}
