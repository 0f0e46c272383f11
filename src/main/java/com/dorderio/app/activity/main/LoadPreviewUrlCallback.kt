/*
 * Runs after an earlier preview load and, if the activity is alive and the URL is valid, loads the
 * /877/ variant of the preview URL into the view. It keeps the current drawable as the placeholder
 * after a success and applies the print product's page adjustments.
 */
package com.dorderio.app.activity.main

import android.widget.ImageView
import com.dorderio.app.utilities.replaceSegment
import com.dorderio.core.util.isValidUrl
import com.dorderio.core.util.loadDefault

class LoadPreviewUrlCallback(
    private val previewUrl: String,
    private val ivPreview: ImageView
) : (DesignEditorActivity, Boolean) -> Unit {
    override fun invoke(activity: DesignEditorActivity, success: Boolean) {
        if (!activity.isDestroyed && !activity.isFinishing && previewUrl.isValidUrl) {
            val smallPreviewUrl = previewUrl.replaceSegment("/877/")
            // After a failed load this always reloads; after a success it reloads only if
            // replaceSegment changed the URL.
            if (!success || smallPreviewUrl != previewUrl) {
                activity
                    .loadImage(
                        smallPreviewUrl,
                        ivPreview,
                        activity,
                        { creator ->
                            if (success)
                                creator.placeholder(ivPreview.drawable)
                            activity.project?.printProduct()?.applyTo(creator, activity.currentPage - 1)
                            creator.loadDefault()
                        }
                    )
            }
        }
    }
}
