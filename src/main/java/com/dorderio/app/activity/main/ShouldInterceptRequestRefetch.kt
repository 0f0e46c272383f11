/*
 * Callback that calls refetchWithProgress with the showingAnimation flag and, when the refetch
 * completes, hides the animation only if that flag was set.
 */
package com.dorderio.app.activity.main

class ShouldInterceptRequestRefetch(
    private val activity: DesignEditorActivity,
    private val showingAnimation: Boolean
) : () -> Unit {
    override fun invoke() {
        activity.refetchWithProgress(showingAnimation) { if (showingAnimation) activity.hideAnimation() }
    }
}
