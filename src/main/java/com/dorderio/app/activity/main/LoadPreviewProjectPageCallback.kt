/*
 * Runs after an earlier preview load and reloads one project page at the /877/ size into the
 * preview view. Printable projects keep the image out of Picasso's caches, and after a successful
 * earlier load the current drawable serves as the placeholder so the view does not blank. A failed
 * reload calls updatePreview at once; a successful one on a published, printable project calls it
 * again after one second if the activity is still visible.
 */
package com.dorderio.app.activity.main

import android.widget.ImageView
import com.dorderio.app.model.Page
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.loadDefault
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy

class LoadPreviewProjectPageCallback(
    private val projectPage: Page,
    private val ivPreview: ImageView,
    private val editor: DesignEditorActivity
) : (DesignEditorActivity, Boolean) -> Unit {
    override fun invoke(activity: DesignEditorActivity, success: Boolean) {
        // Nothing runs once the activity is closing, so no load starts on a dead view.
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.loadImage(
                projectPage.url("/877/"), ivPreview, activity,
                { creator ->
                    if (activity.project?.isPrintable == true)
                        creator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

                    if (success)
                        creator.placeholder(ivPreview.drawable)

                    activity.project?.printProduct()?.applyTo(creator, activity.currentPage - 1)
                    creator.loadDefault()
                },
                { isSuccessful ->
                    // Receiver is the activity the image was loaded for
                    if (!isSuccessful) {
                        this.project?.updatePreview(editor, this.currentPage, projectPage, "/877/")
                    } else if (this.project?.isPublished == true && this.project?.isPrintable == true) {
                        runDelayed(1000L) {
                            if (this.isVisible)
                                this.project?.updatePreview(editor, this.currentPage, projectPage, "/877/")
                        }
                    }
                }
            )
        }
    }
}
