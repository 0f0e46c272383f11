/*
 * Alert builder callback that adds two buttons for one video project and brand kit context, each
 * backed by its own dialog action.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject
import com.dorderio.core.util.AlertBuilder

internal class BrandKitChoiceAlert(private val activity: DesignEditorActivity, private val project: VideoProject, private val context: BrandKitContext) : Function1<AlertBuilder, Unit> {
    override fun invoke(builder: AlertBuilder) {
        builder.positiveButton(R.string.edit, BrandKitEditAction(activity, project, context))
        // The negative button opens the project directly rather than starting the video editor.
        builder.negativeButton(R.string.add_video, BrandKitAddVideoAction(project, activity, context))
    }
}
