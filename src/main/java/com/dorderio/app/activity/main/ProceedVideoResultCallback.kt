/*
 * Receives VideoProject.create's outcome: a project, an error, or neither. It clears the progress
 * dialog, then picks exactly one follow-up in order: a YouTube-replacement editing prompt, the
 * brand kit context picker, a plain edit-or-add alert, or an error or cancel message.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.brandKitEnabled
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isCompanyWorkspace
import com.dorderio.app.utilities.pickBrandKitContext
import com.dorderio.app.utilities.showError
import com.dorderio.core.base.findActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.iToastRes
import com.dorderio.core.util.showCompat
import java.io.IOException

class ProceedVideoResultCallback(
    private val activity: DesignEditorActivity,
    private val replacingYouTubeVideo: Boolean
) : (VideoProject?, Throwable?) -> Unit {
    override fun invoke(project: VideoProject?, e: Throwable?) {
        // The dismiss listener is removed first, so hiding the dialog here does not fire it.
        activity.progressDialog?.setOnDismissListener(null)
        activity.hideProgress()

        when {
            // A YouTube replacement always gets the editing prompt, even when brand kit access
            // exists.
            project != null && replacingYouTubeVideo -> {
                activity.alertCompat(
                    R.string.edit_your_videos_for_free_using_our_video_editor,
                    null,
                    EditYouTubeVideoAction(activity, project)
                ).showCompat()
            }
            // With brand kit enabled and assets_manage permission, the picker gets the
            // company-assets context in a company workspace and the user-assets context otherwise.
            project != null && brandKitEnabled() && hasPermission("assets_manage") -> {
                val brandKitContext = if (isCompanyWorkspace()) {
                    BrandKitContext.EDITOR_COMPANY_ASSETS
                } else {
                    BrandKitContext.EDITOR_USER_ASSETS
                }
                pickBrandKitContext(activity, true, brandKitContext, BrandKitContextSelected(activity, project))
            }
            project != null -> {
                activity.alertCompat(
                    R.string.edit_your_videos_for_free_using_our_video_editor,
                    null,
                    EditVideoAlertBuilder(activity, project)
                ).showCompat()
            }
            // An IOException is reported as a missing file, and any other error goes to showError.
            e is IOException -> {
                activity.iToastRes(R.string.the_selected_file_seems_to_be_missing)
            }
            e != null -> {
                showError(activity.findActivity())
            }
            else -> {
                // No project and no error is treated as a cancelled request.
                activity.iToastRes(R.string.request_cancelled)
            }
        }
    }
}
