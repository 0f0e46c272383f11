/*
 * Fills an alert for a prepared video project: the positive "edit" button runs
 * BrandKitUserAssetsAction, and the neutral "add video" button uploads through
 * AddVideoDialogAction.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.core.util.AlertBuilder
import com.dorderio.app.model.VideoProject

class EditVideoAlertBuilder(
    private val activity: DesignEditorActivity,
    private val project: VideoProject
) : (AlertBuilder) -> Unit {
    override fun invoke(alert: AlertBuilder) {
        alert.positiveButton(R.string.edit, BrandKitUserAssetsAction(activity, project))
        alert.neutralPressed(R.string.add_video, AddVideoDialogAction(project, activity))
    }
}
