package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject

/** Adds the picked video to the assets of the brand kit context the user picked, for use in the editor, and closes the editor. */
class AddVideoToBrandKitAction(private val activity: DesignEditorActivity, private val project: VideoProject) : (BrandKitContext) -> Unit {
    override fun invoke(context: BrandKitContext) = project.upload(activity, true, context, shouldCloseActivity = true)
}
