/*
 * Runs once a brand kit context is chosen for a video project. It shows an alert built from the
 * free video editor string resource, with null for the second text argument, and lets
 * BrandKitChoiceAlert add the buttons.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.show

internal class BrandKitContextSelected(private val activity: DesignEditorActivity, private val project: VideoProject) : Function1<BrandKitContext, Unit> {
    override fun invoke(context: BrandKitContext) {
        show(
            alertCompat(
                activity,
                R.string.edit_your_videos_for_free_using_our_video_editor,
                null,
                BrandKitChoiceAlert(activity, project, context)
            )
        )
    }
}
